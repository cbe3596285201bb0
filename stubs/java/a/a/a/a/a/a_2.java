// Stand-in for a renamed library class (a fluent hash-code builder, as the app's hashCode methods
// use it: new a_2((byte) 0).b(superHash).a(field)...a()). It hands on to commons-lang3's
// HashCodeBuilder: a(Object) is append, b(int) is appendSuper, a() is toHashCode.
package a.a.a.a.a;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class a_2 {
    private final HashCodeBuilder builder = new HashCodeBuilder();

    public a_2(byte unused) {
    }

    public a_2 a(Object value) {
        builder.append(value);
        return this;
    }

    public a_2 b(int superHashCode) {
        builder.appendSuper(superHashCode);
        return this;
    }

    public int a() {
        return builder.toHashCode();
    }
}
