// Hand-on of the support RenderScript Type to android.renderscript.Type.
package android.support.v8.renderscript;

public class Type {
    final android.renderscript.Type type;

    Type(android.renderscript.Type type) {
        this.type = type;
    }
}
