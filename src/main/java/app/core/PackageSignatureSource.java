package app.core;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

/** Placeholder: reads a package's signatures; kind picks the way. */
public abstract class PackageSignatureSource {
    public PackageSignatureSource(int kind) {
    }

    public abstract Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException;
}
