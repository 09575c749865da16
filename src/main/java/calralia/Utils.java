/*
 * Static helpers shared across the library: random values and colors, ARGB alpha packing, shape
 * and image registration that forward to registries, tree walks over Data, and dp/px conversion,
 * text drawing and vibration that rely on an Android Context. The Context is stored through
 * setContext, whose first call also loads the license from a classpath resource. dpToPixels and
 * pixelsToDp refuse to run before a Context is set, while vibrate then quietly does nothing. The
 * id generator is a replaceable public static, so each generateId call uses whatever generator is
 * installed at that moment. Each traversal stops as soon as its Action returns false and reports
 * that by returning false.
 */
package calralia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import calralia.core.overlay.ArrowShapes;
import calralia.core.overlay.ClassRegistry;
import calralia.core.overlay.ElementHelper;
import calralia.core.overlay.IDGeneratorFactory;
import calralia.core.overlay.ImageRegistry;
import calralia.core.overlay.ShapeUtils;
import calralia.filter.IFilter;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.ISubnetwork;
import calralia.model.Node;
import calralia.model.io.ISerializer;
import calralia.network.IImage;

public class Utils {
    /**
     * 资源加载
     */
    public static Class<?> resourceLoader = Utils.class;

    /**
     * id 生产器
     */
    public static IDGenerator idGenerator = IDGeneratorFactory.createGenerator();

    /**
     * One shared Random backs randomBoolean, randomInt, randomFloat and the color helpers, so
     * their values come from a single sequence that this class never reseeds.
     */
    private static Random random = new Random();

    public static final String getVersion() {
        return "1.0.13";
    }

    public static final String getAbout() {
        return Utils.getVersion() + "\nby Sample Vendor\n2012 - 2014";
    }

    /**
     * 生产 id
     *
     * @param object
     * @return
     */
    public static int generateId(Object object) {
        // The generator's result is narrowed to an int with intValue().
        return idGenerator.generate(object).intValue();
    }

    /**
     * 判断参数是否为空
     *
     * @param object
     * @param argumentName
     * @throws IllegalArgumentException
     */
    public static void checkArgument(Object object, String argumentName) {
        // Only null is rejected. A null argumentName falls back to the word "argument", so the
        // message then reads "argument can't be null".
        if (object == null) {
            if (argumentName == null) {
                argumentName = "argument";
            }
            throw new IllegalArgumentException(argumentName + " can't be null");
        }
    }

    /**
     * 判断值是否相等
     *
     * @param o1
     * @param o2
     * @return
     */
    public static boolean equals(Object o1, Object o2) {
        // Null-safe: two nulls are equal, and a null and a non-null are not. Otherwise the first
        // object's equals decides, so an asymmetric equals makes argument order matter.
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    /**
     * 找到元件所对应的子网
     *
     * @param element
     * @return
     */
    public static ISubnetwork findSubnetwork(Element element) {
        // The walk starts at the parent, so the element itself is never returned even if it is a
        // subnetwork. The nearest enclosing ISubnetwork wins, and null means none was found up to
        // the root.
        Data parent = element.getParent();
        while (parent != null) {
            if (parent instanceof ISubnetwork) {
                return (ISubnetwork) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * 给颜色设置透明或不透明度
     *
     * @param color 颜色
     * @param alpha 透明度
     * @return
     */
    public static int createAlphaColor(int color, int alpha) {
        // Keeps the low 24 RGB bits and replaces the alpha byte. Example: color 0xFF112233 with
        // alpha 128 gives 0x80112233. Alpha 0 yields a fully transparent color, and an alpha
        // already shifted into the top byte is used as is.
        return (color & 0xffffff) | toAlphaBits(alpha);
    }

    /**
     * Accepts alpha either as 1..255, which is shifted into bits 24-31 (255 becomes 0xFF000000),
     * or in already packed form. Any value outside 1..255, including 0, is returned unchanged.
     */
    private static int toAlphaBits(int alpha) {
        if (alpha > 0 && alpha <= 255) {
            alpha = alpha << 24;
        }
        return alpha;
    }

    /**
     * 随机获取 true or false
     *
     * @return
     */
    public static boolean randomBoolean() {
        return random.nextBoolean();
    }

    /**
     * 随机数字
     *
     * @param limit
     * @return
     */
    public static int randomInt(int limit) {
        // The range is 0 inclusive to limit exclusive. Random.nextInt throws
        // IllegalArgumentException when limit is zero or negative.
        return random.nextInt(limit);
    }

    /**
     * 随机浮点型
     *
     * @param limit
     * @return
     */
    public static float randomFloat(float limit) {
        // Scales a value in [0, 1) by limit, so the result lies in [0, limit).
        return random.nextFloat() * limit;
    }

    /**
     * 随机生成颜色
     *
     * @return
     */
    public static int randomColor() {
        // 255 << 24 is already in packed form, so toAlphaBits passes it through and the color is
        // fully opaque.
        return Utils.randomColor(255 << 24);
    }

    /**
     * 随机生产颜色并且设置不透明度
     *
     * @param alpha
     * @return
     */
    public static int randomColor(int alpha) {
        // nextInt(0xFFFFFF) yields 0 to 0xFFFFFE, so the RGB part never reaches 0xFFFFFF.
        return toAlphaBits(alpha) | random.nextInt(0xFFFFFF);
    }

    /**
     * 随机生产非透明颜色
     *
     * @return
     */
    public static int randomPureColor() {
        // An integer hue in 0..359 with full saturation and value gives a vivid opaque color
        // rather than a grey or dark one.
        return Color.HSVToColor(new float[]{randomInt(360), 1, 1});
    }

    /**
     * 随机生产非透明颜色并且设置不透明度
     *
     * @param alpha
     * @return
     */
    public static int randomPureColor(int alpha) {
        // Color.HSVToColor expects alpha as 0..255, so a value given in packed form is shifted
        // down: 0x80000000 becomes 128. A plain 0..255 value has a zero top byte and passes
        // unchanged.
        if (alpha >>> 24 > 0) {
            alpha = alpha >>> 24;
        }
        return Color.HSVToColor(alpha, new float[]{randomInt(360), 1, 1});
    }

    /**
     * 随机生成形状名称
     *
     * @return
     */
    public static String randomShape() {
        return ArrowShapes.randomName();
    }

    /**
     * 注册形状
     *
     * @param name
     * @param pathSegments
     */
    public static void registerShape(String name, List<PathSegment> pathSegments) {
        ArrowShapes.register(name, pathSegments);
    }

    /**
     * 根据名称获取形状
     *
     * @param name
     * @param width
     * @param height
     * @return
     */
    public static Path getShape(String name, float width, float height) {
        return ArrowShapes.buildShape(name, width, height);
    }

    /**
     * 获取随机方位枚举
     *
     * @return
     */
    public static Position randomPosition() {
        Position positions[] = Position.values();
        // Uniform pick over all Position constants.
        return positions[randomInt(positions.length)];
    }

    /**
     * 反向列表循环
     *
     * @param list
     * @param action
     * @param <T>
     * @return
     */
    public static <T> boolean forEachReverse(List<T> list, Action<T> action) {
        // Visits from the last element to the first. It stops at the first action that returns
        // false, and true means every element was visited.
        for (T t : toReverseIterator(list)) {
            if (!action.action(t)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 列表反向
     *
     * @param list
     * @param <T>
     * @return
     */
    public static <T> Iterable<T> toReverseIterator(List<T> list) {
        return ElementHelper.reverseIterable(list);
    }

    /**
     * 循环子节点
     *
     * @param data
     * @param action
     * @return
     */
    public static boolean forEachChildren(Data data, Action<Data> action) {
        // A node without children has nothing to walk, so the walk counts as completed.
        if (!data.hasChildren()) {
            return true;
        }

        for (Data d : data.getChildren()) {
            // Pre-order over descendants only: each child is acted on before its own subtree, and
            // the starting node is never passed to the action. A false from the action or from any
            // deeper call ends the whole walk.
            if (!action.action(d) || !forEachChildren(d, action)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 深度优先循环
     *
     * @param dataList
     * @param action
     * @return
     */
    public static boolean forEachByDepthFirstReverse(List<? extends Data> dataList, Action<Data> action) {
        // Walks the list back to front and handles each node's children, also reversed, before the
        // node itself. Example: for [A, B] where A has child A1, the order is B, A1, A.
        for (Data d : toReverseIterator(dataList)) {
            if (d.hasChildren() && !forEachByDepthFirstReverse(d.getChildren(), action)) {
                return false;
            }
            if (!action.action(d)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 深度优先循环
     *
     * @param dataList
     * @param action
     * @return
     */
    public static boolean forEachByDepthFirst(Iterable<? extends Data> dataList, Action<Data> action) {
        // Pre-order: each node comes before its children. For [A, B] with A holding A1, the order
        // is A, A1, B.
        for (Data d : dataList) {
            if (!action.action(d)) {
                return false;
            }
            if (d.hasChildren() && !forEachByDepthFirst(d.getChildren(), action)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 广度优先
     *
     * @param dataList
     * @param action
     * @return
     */
    public static boolean forEachByBreadthFirst(Iterable<? extends Data> dataList, Action<Data> action) {
        // A LinkedList serves as a FIFO queue: remove(0) takes the head and children join the
        // tail, giving level order. For [A, B] with A holding A1, the order is A, B, A1.
        List<Data> queue = new LinkedList<Data>();
        for (Data d : dataList) {
            queue.add(d);
        }
        while (queue.size() > 0) {
            Data d = queue.remove(0);
            if (!action.action(d)) {
                return false;
            }
            if (d.hasChildren()) {
                for (Data d2 : d.getChildren()) {
                    queue.add(d2);
                }
            }
        }
        return true;
    }

    /**
     * 查找分组
     *
     * @param element
     * @return
     */
    public static Group findGroup(Element element) {
        return ElementHelper.findGroup(element);
    }

    /**
     * 异常处理
     *
     * @param e
     * @param message
     */
    public static void handleError(Exception e, String message) {
        // The message takes precedence: when one is given, only it is printed and the stack trace
        // is not. With both null, nothing is written.
        if (message != null) {
            System.err.println(message);
        } else if (e != null) {
            e.printStackTrace();
        }
    }

    /**
     * 获取组里面的元件
     *
     * @param group
     * @return
     */
    public static List<Element> getElementsInGroup(Group group) {
        return ElementHelper.elementsOf(group);
    }

    /**
     * 查找跟随着
     *
     * @param node
     * @param nodes
     * @param filter
     */
    public static void findFollowers(Node node, Collection<Node> nodes, IFilter<Element> filter) {
        ElementHelper.collectFollowers(node, nodes, filter);
    }

    /**
     * 把 double 转换为 int
     *
     * @param d
     * @return
     */
    public static int toInt(double d) {
        // Rounds away from zero rather than truncating: 1.2 gives 2, -1.2 gives -2, and 0 gives 0.
        if (d > 0) {
            return (int) Math.ceil(d);
        } else {
            return (int) Math.floor(d);
        }
    }

    /**
     * 通过类型获取类名
     *
     * @param type
     * @return
     */
    public static String getClassSortName(Class<?> type) {
        return ClassRegistry.sortNameOf(type);
    }

    /**
     * 根据类名获取类的类型
     *
     * @param className
     * @return
     * @throws ClassNotFoundException
     */
    public static Class<?> getClassByName(String className) throws ClassNotFoundException {
        return ClassRegistry.classByName(className);
    }

    /**
     * 判断颜色是否有效
     *
     * @param color
     * @return
     */
    public static boolean isValidColor(int color) {
        return ShapeUtils.hasAlpha(color);
    }

    /**
     * Single process-wide Context, set by setContext and read by getContext, dpToPixels,
     * pixelsToDp and vibrate.
     */
    private static Context context;
    /**
     * Becomes true on the first validateLicense(String) call; after that, setContext no longer
     * reads the license resource.
     */
    private static boolean licensed = false;

    public static void setContext(Context c) {
        context = c;
        // Only a call made before any validateLicense reads the bundled resource. A missing
        // resource or a rejected license is reported through handleError rather than thrown,
        // because the stream overload catches every exception.
        if (!licensed) {
            validateLicense(Utils.class.getResourceAsStream("/calralia/core/license.dat"));
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 注册图片信息
     *
     * @param name
     * @param image
     */
    public static void registerImage(String name, IImage image) {
        ImageRegistry.getInstance().register(name, image);
    }

    /**
     * 注册图片信息
     *
     * @param name
     * @param drawable
     */
    public static void registerImage(String name, Drawable drawable) {
        ImageRegistry.getInstance().register(name, drawable);
    }

    /**
     * 注册图片信息
     *
     * @param name
     * @param url
     */
    public static void registerImage(String name, URL url) {
        ImageRegistry.getInstance().register(name, url);
    }

    /**
     * 注册动态图片
     *
     * @param name
     * @param input
     */
    public static void registerGif(Object name, InputStream input) {
        ImageRegistry.getInstance().register(name, input);
    }

    /**
     * 注册图片信息
     *
     * @param name
     * @param resId Android 本地资源
     */
    public static void registerImage(String name, int resId) {
        ImageRegistry.getInstance().register(name, resId);
    }

    /**
     * 注册图片信息
     *
     * @param name
     * @param bitmap
     */
    public static void registerImage(String name, Bitmap bitmap) {
        ImageRegistry.getInstance().register(name, bitmap);
    }

    /**
     * Reads as many bytes as available() reports in one read, closes the stream, decodes the bytes
     * as UTF-8 and hands the text to the string overload. Any exception, including one from a null
     * stream or the rejection thrown by that overload, is caught and passed to handleError with no
     * message. The stack trace is printed and the caller sees no error.
     */
    public static void validateLicense(InputStream in) {
        try {
            byte[] data = new byte[in.available()];
            in.read(data);
            in.close();
            validateLicense(new String(data, "utf-8"));
        } catch (Exception e) {
            handleError(e, null);
        }
    }

    public static void validateLicense(String license) {
        // The flag and the stored license are set before the check, so a null or empty license
        // still counts as processed and setContext does not try again.
        licensed = true;
        ClassRegistry.license = license;
        if (license == null || ClassRegistry.license.length() == 0) {
            throw new IllegalArgumentException("license loadding error");
        }
    }

    /**
     * 获取用户 license 信息
     *
     * @return
     */
    public static String getLicenseInfo() {
        return ClassRegistry.licenseInfo;
    }

    /**
     * 自定义文本绘图
     *
     * @param canvas
     * @param paint
     * @param text
     * @param x
     * @param y
     * @param position
     */
    public static void drawText(Canvas canvas, Paint paint, String text, float x, float y, Position position) {
        ShapeUtils.drawTextAt(canvas, paint, text, x, y, position);
    }

    /**
     * 自定义文本绘图
     *
     * @param canvas
     * @param paint
     * @param text
     * @param x
     * @param y
     * @param position
     */
    public static void drawText(Canvas canvas, Paint paint, String text, Typeface typeface, float x, float y, float angle, Position position) {
        // save and restore bracket the rotation so that it applies only to this text and not to
        // later drawing on the same canvas.
        canvas.save();
        // The angle is given in radians and converted to degrees for Canvas.rotate; the text turns
        // about its own anchor point (x, y).
        canvas.rotate((float) Math.toDegrees(angle), x, y);
        // The paint's current text size is passed as the size for the styled text.
        ShapeUtils.drawStyledTextAt(canvas, paint, text, typeface, paint.getTextSize(), x, y, position);
        canvas.restore();
    }

    /**
     * 把 dp 转换为 px
     *
     * @param dp dp 值
     * @return
     */
    public static float dpToPixels(float dp) {
        // Fails fast when setContext has not been called yet.
        if (context == null) {
            throw new IllegalArgumentException("context can't be null. calralia.Utils.setContext(...)");
        }
        return ShapeUtils.dpToPx(dp);
    }

    /**
     * 把 px 转换为 dp
     *
     * @param px px 值
     * @return
     */
    public static float pixelsToDp(float px) {
        // Same precondition as dpToPixels.
        if (context == null) {
            throw new IllegalArgumentException("context can't be null. calralia.Utils.setContext(...)");
        }
        return ShapeUtils.pxToDp(px);
    }

    /**
     * 震动
     */
    public static void vibrate() {
        // Default pulse length of 50; Vibrator.vibrate takes milliseconds.
        vibrate(50);
    }

    /**
     * 震动
     *
     * @param time 震动时间
     */
    public static void vibrate(long time) {
        // Any failure, such as a null Context before setContext, a null vibrator service or a
        // missing permission, is swallowed, so the call then simply does nothing.
        try {
            Vibrator vibrator = (Vibrator) Utils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            //震动一个周期
            vibrator.vibrate(time);
        } catch (Exception e) {
            //Nothing to do
        }
    }

    /**
     * 获取 android SDK VERSION
     *
     * @return
     */
    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 注册自定义 元件序列化
     *
     * @param type
     * @param serializer
     */
    public static void registerSerializer(Class type, ISerializer<?> serializer){
        ClassRegistry.registerSerializer(type, serializer);
    }
}
