/*
 * Describes a color gradient and turns it into an Android Shader fitted to a given size. Fields
 * are set through constructors, setters or deserialize, and getShader reads them. It fills in
 * evenly spaced stops when needed, builds a radial, linear or sweep gradient centered on the size,
 * then applies rotation, scale and offset through a local matrix. serialize writes the fields as
 * key:value pairs ended by semicolons, which deserialize reads back. equals compares every field,
 * and serialize uses it to detect NONE.
 */
package calralia.shader;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import calralia.Size;
import calralia.Utils;
import calralia.core.overlay.ArrayUtils;
import calralia.model.io.ISerializable;

public class Gradient implements ISerializable, IShader {

    /**
     * Default instance of type linear with no colors, so isEmpty is true and getShader returns
     * null; serialize writes any gradient equal to it as NONE.
     */
    public static final Gradient NONE = new Gradient();

    /**
     * Four colors with stops at 0.1, 0.3, 0.7 and 0.9; the angle of π/2 turns the horizontal base
     * gradient a quarter turn about the center.
     */
    public static final Gradient LINEAR_GRADIENT_VERTICAL = new Gradient("linear", new int[]{-1996488705, 1154272460, 1154272460, 1157627903}, new float[]{0.1f, 0.3f, 0.7f, 0.9f}, (float) (Math.PI / 2));
    /**
     * Same colors and stops with angle 0, so the colors change from left to right.
     */
    public static final Gradient LINEAR_GRADIENT_HORIZONTAL = new Gradient("linear", new int[]{-1996488705, 1154272460, 1154272460, 1157627903}, new float[]{0.1f, 0.3f, 0.7f, 0.9f}, 0);

    public static final String RADIAL = "radial";
    public static final String LINEAR = "linear";
    public static final String SWEEP = "sweep";

    /**
     * Compared against RADIAL, LINEAR and SWEEP; any other value, or null, yields no shader.
     */
    protected String type = LINEAR;
    protected int[] colors;
    /**
     * Stops from 0 to 1, matched to colors by index; null or a length different from colors makes
     * getShader use even spacing.
     */
    protected float[] positions;
    /**
     * Radians, kept in (-2π, 2π) by setAngle.
     */
    protected float angle;
    /**
     * Scale factors about the center of the size; 1 leaves that axis unchanged.
     */
    protected float scaleX = 1;
    protected float scaleY = 1;
    /**
     * Offsets as fractions of the size: 0.5 with a width of 200 shifts the shader 100 pixels.
     */
    protected float translateX = 0;
    protected float translateY = 0;
    /**
     * Passed to the radial and linear gradients; the sweep gradient takes no tile mode.
     */
    protected Shader.TileMode tile = Shader.TileMode.CLAMP;

    public Gradient() {
    }

    public Gradient(String type, int[] colors) {
        this(type, colors, null, 0);
    }

    public Gradient(String type, int[] colors, float[] positions) {
        this(type, colors, positions, 0);
    }

    public Gradient(String type, int[] colors, float[] positions, float angle) {
        this(type, colors, positions, angle, 1, 1);
    }

    /**
     * Every shorter constructor ends here, so the angle always passes through setAngle's
     * reduction, while translations keep their default of 0.
     */
    public Gradient(String type, int[] colors, float[] positions, float angle, float scaleX, float scaleY) {
        setType(type);
        setColors(colors);
        setPositions(positions);
        setAngle(angle);
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setAngle(float angle) {
        // The remainder keeps the sign: 7 becomes about 0.717, and -7 becomes about -0.717.
        this.angle = (float) (angle % (2 * Math.PI));
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    @Override
    public Shader getShader(float x, float y, Size size) {
        Shader shader = null;
        if (!isEmpty()) {
            float[] positions;
            final int[] colors = this.colors;
            // fall back to evenly spaced stops from 0 to 1 when positions don't match the colors
            if ((positions = this.positions) == null || positions.length != colors.length) {
                positions = new float[colors.length];
                // With three colors u is 0.5, giving stops 0, 0.5 and 1.
                final float u = 1.0f / (positions.length - 1);
                for (int i = 0; i < positions.length; i++) {
                    positions[i] = u * i;
                }
            }
            if (Utils.equals(RADIAL, type)) {
                // Centered circle whose radius is half the diagonal, so it reaches the corners:
                // 300 by 400 gives a radius of 250.
                shader = new RadialGradient(size.width / 2.0f, size.height / 2.0f, (float) Math.sqrt(size.width * size.width + size.height * size.height) / 2, colors, positions, tile);
            } else if (Utils.equals(LINEAR, type)) {
                // The linear gradient is built horizontally through the center and turned later by
                // the matrix, so only its half-length endX is computed here.
                float a = angle;
                float endX;
                // Angles beyond π fold back by π, because a direction and its opposite need the
                // same length.
                if (a > Math.PI) {
                    a = (float) (a - Math.PI);
                }
                // endX is half the diagonal projected onto the gradient direction, so the ends
                // reach the farthest corners after rotation: 100 by 100 at angle 0 gives 141.42 ×
                // cos(π/4) / 2 = 50, spanning x from 0 to 100.
                if (a <= Math.PI / 2) {
                    final double originAngle = Math.atan2(size.height, size.width);
                    endX = (float) (Math.sqrt(size.width * size.width + size.height * size.height) * Math.cos(originAngle - a)) / 2;
                } else {
                    // Past π/2 the roles of width and height swap and the angle is measured from
                    // the vertical.
                    final double originAngle = Math.atan2(size.width, size.height);
                    endX = (float) (Math.sqrt(size.width * size.width + size.height * size.height) * Math.cos(originAngle - (a - Math.PI / 2))) / 2;
                }

                shader = new LinearGradient(size.width / 2.0f - endX, size.height / 2.0f, size.width / 2.0f + endX, size.height / 2.0f, colors, positions, tile);
            } else if (Utils.equals(SWEEP, type)) {
                // Sweep around the center; its starting direction comes only from the matrix
                // rotation below.
                shader = new SweepGradient(size.width / 2.0f, size.height / 2.0f, colors, positions);
            }
        }

        // Empty gradients and unknown types return null before any matrix work.
        if (shader == null) {
            return null;
        }

        // A matrix is only built when the caller offset or a field differs from identity.
        if (x != 0 || y != 0 || scaleX != 1 || scaleY != 1 || angle != 0 || translateX != 0 || translateY != 0) {
            final Matrix matrix = new Matrix();
            if (angle != 0) {
                // The rotation uses the unfolded angle, pivoting on the center of the size.
                matrix.preRotate((float) Math.toDegrees(angle), size.width / 2.0f, size.height / 2.0f);
            }
            if (scaleX != 1 || scaleY != 1) {
                // preScale after preRotate means points are scaled first and then rotated, both
                // about the center.
                matrix.preScale(scaleX, scaleY, size.width / 2.0f, size.height / 2.0f);
            }
            // Translation is applied last, in pixels: the caller offset plus fractions of width
            // and height.
            matrix.postTranslate(x + translateX * size.width, y + translateY * size.height);
            shader.setLocalMatrix(matrix);
        }
        return shader;
    }

    @Override
    public Shader getShader(Size size) {
        return getShader(0, 0, size);
    }

    @Override
    public boolean isEmpty() {
        // Positions are not checked, because getShader supplies them when they are absent.
        if (this.type == null || this.colors == null || this.colors.length == 0) {
            return true;
        }
        return false;
    }

    @Override
    public String serialize() {
        // equals compares field by field, so any gradient holding NONE's values serializes as
        // NONE.
        if (this.equals(NONE)) {
            return "NONE";
        }
        // Output looks like type:linear;scaleX:1.0;scaleY:1.0;colors:…; and the angle and
        // translations are left out when they are 0.
        final StringBuffer sb = new StringBuffer();
        if (this.type != null) {
            appendField("type", this.type, sb);
        }
        if (this.angle != 0) {
            appendField("angle", this.angle, sb);
        }
        if (this.scaleX != 0) {
            appendField("scaleX", this.scaleX, sb);
        }
        if (this.scaleY != 0) {
            appendField("scaleY", this.scaleY, sb);
        }
        if (this.translateX != 0) {
            appendField("translateX", this.translateX, sb);
        }
        if (this.translateY != 0) {
            appendField("translateY", this.translateY, sb);
        }
        if (this.colors != null && this.colors.length != 0) {
            appendField("colors", serializeInts(this.colors), sb);
        }
        if (this.positions != null && this.positions.length != 0) {
            appendField("positions", serializeFloats(this.positions), sb);
        }
        if (sb.length() == 0) {
            return "NONE";
        } else {
            return sb.toString();
        }
    }

    /**
     * Joins values with commas and no spaces, so {0.1, 0.3} becomes 0.1,0.3, the form deserialize
     * splits.
     */
    private static String serializeFloats(float[] array) {
        String serializedValue = "";
        boolean first = true;
        for (float e : array) {
            if (first) {
                first = false;
            } else {
                serializedValue += ",";
            }
            serializedValue += e;
        }
        return serializedValue;
    }

    /**
     * Same comma-joined form for colors, each written as a signed decimal int.
     */
    private static String serializeInts(int[] array) {
        String serializedValue = "";
        boolean first = true;
        for (int e : array) {
            if (first) {
                first = false;
            } else {
                serializedValue += ",";
            }
            serializedValue += e;
        }
        return serializedValue;
    }

    private static void appendField(String key, Object value, StringBuffer sb) {
        sb.append(key);
        sb.append(":");
        sb.append(value);
        sb.append(";");
    }

    @Override
    public void deserialize(String description) {
        String[] array;
        description = description.trim();
        // A trimmed NONE leaves every field as it was.
        if (description.equals("NONE")) {
            return;
        }
        // Only keys present overwrite fields, so all other fields keep their current values;
        // entries without exactly one colon, and unknown keys, are skipped.
        for (String entry : description.split(";")) {
            array = entry.split(":");
            if (array.length == 2) {
                String key = array[0].trim();
                String value = array[1].trim();
                if ("type".equals(key)) {
                    this.type = value;
                } else if ("angle".equals(key)) {
                    // Assigned directly, so the angle is not reduced as setAngle would.
                    this.angle = Float.parseFloat(value);
                } else if ("scaleX".equals(key)) {
                    this.scaleX = Float.parseFloat(value);
                } else if ("scaleY".equals(key)) {
                    this.scaleY = Float.parseFloat(value);
                } else if ("translateX".equals(key)) {
                    this.translateX = Float.parseFloat(value);
                } else if ("translateY".equals(key)) {
                    this.translateY = Float.parseFloat(value);
                } else if ("colors".equals(key)) {
                    // A non-numeric item throws NumberFormatException and stops parsing, and any
                    // fields already assigned keep their new values.
                    array = value.split(",");
                    int[] colors = new int[array.length];
                    for (int i = 0; i < colors.length; i++) {
                        colors[i] = Integer.parseInt(array[i]);
                    }
                    this.colors = colors;
                } else if ("positions".equals(key)) {
                    array = value.split(",");
                    float[] positions = new float[array.length];
                    for (int i = 0; i < positions.length; i++) {
                        positions[i] = Float.parseFloat(array[i]);
                    }
                    this.positions = positions;
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so the same instance returns true at once.
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof Gradient == false) {
            return false;
        }
        final Gradient gr = (Gradient) obj;
        // Floats are compared exactly with ==, and the arrays are compared through ArrayUtils.
        if (Utils.equals(type, gr.type) && angle == gr.angle && ArrayUtils.equals(colors, gr.colors) && ArrayUtils.equals(positions, gr.positions) && scaleX == gr.scaleX && scaleY == gr.scaleY && Utils.equals(tile, gr.tile) && translateX == gr.translateX && translateY == gr.translateY) {
            return true;
        }
        return false;
    }

}
