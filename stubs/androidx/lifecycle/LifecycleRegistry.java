// Stand-in for androidx LifecycleRegistry, which ships only in an AAR that Maven does not put on
// the class path: HostActivity holds one and HostDelegate returns it; nothing reads it.
package androidx.lifecycle;

public class LifecycleRegistry {
}
