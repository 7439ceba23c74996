/* Stand-in for the Fabric kit supertype (obfuscated b.a.a.a.h): the common type of the kits a Fabric builder takes. */
package b.a.a.a;

public abstract class h {
}
