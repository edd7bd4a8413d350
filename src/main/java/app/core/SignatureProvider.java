/*
 * Returns the signing signatures of the named package, read from the package info fetched with
 * flags 64; a missing package raises NameNotFoundException.
 */
package app.core;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class SignatureProvider extends PackageSignatureSource {

    public SignatureProvider(int kind) {
        super(kind);
    }

    @Override
    public final Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }
}
