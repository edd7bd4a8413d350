// Stand-in for androidx Lifecycle (obfuscated name a; compile-only: HostActivity holds one and
// HostDelegate returns it, nothing reads it).
package androidx.lifecycle;

public class a {
}
