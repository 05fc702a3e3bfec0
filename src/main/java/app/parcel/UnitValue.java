/*
 * One shared instance whose text form is the Kotlin Unit name.
 */
package app.parcel;

public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
