package app.core;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds a {@link UriRequest} from a URI, flags and extras.
 */
public interface UriRequestBuilder {

    /**
     * Returns a request from the URI, flags and extras set so far.
     */
    UriRequest build();

    void setUri(Uri uri);

    void setFlags(int flags);

    void setExtras(Bundle extras);
}
