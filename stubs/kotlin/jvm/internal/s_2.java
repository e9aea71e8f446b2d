// Stand-in for Kotlin's object reference holder, under its obfuscated name.
package kotlin.jvm.internal;

public final class s_2 {
    public Object a;
}
