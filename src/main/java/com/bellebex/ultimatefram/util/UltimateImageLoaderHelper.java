/*
 * Turns a path, a load type and an optional thumbnail size into a URI and hands it to the
 * Universal Image Loader singleton. When the caller gives no listener, a shared out-of-memory
 * retry listener is used. Separate synchronous helpers decode files, drawables, assets and video
 * frames into bitmaps: each first reads only the image bounds, then decodes with a sample size
 * fitted to a target size, and that size is raised further until the result fits the maximum
 * texture size that the static initializer reads from OpenGL. A private nested class keeps an LRU
 * bitmap cache, a fixed thread pool and a task list drained by a handler on its own looper thread.
 */
package com.bellebex.ultimatefram.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES10;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

/**
 *********************
 * 图片加载助手</br>
 * Image load helper based on Universal Image Loader
 * 实现图片异步加载
 *********************
 */
public class UltimateImageLoaderHelper extends ImageLoader {
    /**
     * Options used by both loadImageByNormalOption overloads and forced on every DRAWABLE load,
     * replacing whatever options the caller passed.
     */
    public static DisplayImageOptions OPTIONS_NORMAL;

    /**
     * Base options that getImageOptionsLoad returns as they are and getCloneImageOptionsLoad
     * copies into a new builder.
     */
    private static DisplayImageOptions imageOptionsLoad;

    /**
     * One listener is shared by every call that passes no listener, and each such call overwrites
     * its options, so a retry uses the options of the most recent call that lacked a listener.
     */
    private static final OomRetryListener oomRetryListener = new OomRetryListener();
    /**
     * Largest decoded width and height, set once by the static initializer and read by
     * fitSampleSize.
     */
    private static ImageSize maxImageSize;


    public static void loadImageByNormalOption(Object path, ImageView imageView, LoadType loadType) {
        loadImage(path, imageView, loadType, OPTIONS_NORMAL);
    }

    /**
     * No thumbnail is passed here, so HTTP paths get no size suffix.
     */
    public static void loadImageByNormalOption(Object path, ImageView imageView, LoadType loadType, ImageLoadingListener imageLoadingListener) {
        loadImage(path, imageView, loadType, null, OPTIONS_NORMAL, imageLoadingListener);
    }

    /**
     * Defaults to HTTP, so the path gets no protocol prefix and, with no thumbnail, no suffix.
     */
    public static void loadImage(Object path, ImageView imageView) {
        loadImage(path, imageView, LoadType.HTTP);
    }

    /**
     * With every optional argument null, null options are passed on and the shared retry listener
     * is used.
     */
    public static void loadImage(Object path, ImageView imageView, LoadType loadType) {
        loadImage(path, imageView, loadType, null, null, null, null);
    }

    public static void loadImage(Object path, ImageView imageView, THUMBNAIL thumbnail) {
        loadImage(path, imageView, LoadType.HTTP, thumbnail);
    }

    public static void loadImage(Object path, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail) {
        loadImage(path, imageView, loadType, thumbnail, null, null, null);
    }

    public static void loadImage(Object path, ImageView imageView, LoadType loadType, DisplayImageOptions options) {
        loadImage(path, imageView, loadType, null, options, null, null);
    }

    public static void loadImage(Object path, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail, ImageLoadingListener imageLoadingListener) {
        loadImage(path, imageView, loadType, thumbnail, imageLoadingListener, null);
    }

    /**
     * @param path            :script 为 String or Integer
     * @param imageView
     * @param loadType
     * @param thumbnail
     * @param listener        为 null 时使用内存不足重试监听
     * @param progressListener
     */
    public static void loadImage(Object path, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        // Passes null options, so only the listener and progress listener differ from the plainer
        // overloads.
        loadImage(path, imageView, loadType, thumbnail, null, listener, progressListener);
    }

    /**
     *
     * @param path :script 为 String or Integer
     * @param imageView
     * @param loadType
     * @param thumbnail 会自动处理
     * @param options
     */
    public static void loadImage(Object path, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail, DisplayImageOptions options) {
        loadImage(path, imageView, loadType, thumbnail, options, null, null);
    }

    public static void loadImage(Object path, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener) {
        loadImage(path, imageView, loadType, thumbnail, options, listener, null);
    }

    /**
     * @param path            :script 为 String or Integer
     * @param imageView
     * @param loadType
     * @param thumbnail       会自动处理
     * @param options
     * @param listener        为 null 时使用内存不足重试监听
     * @param progressListener
     */
    public static void loadImage(Object path, ImageView imageView, LoadType loadType, THUMBNAIL thumbnail, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        // The protocol prefix is chosen from the load type; a null load type skips the switch, so
        // the path is used unchanged with no prefix and no thumbnail suffix.
        String protocol = null;
        if (loadType != null) {
            switch (loadType) {
                case STORAGE: //文件
                    protocol = "file://";
                    break;
                case ASSETS: //项目内Assets
                    protocol = "assets://";
                    break;
                case DRAWABLE: //项目drawable内
                    protocol = "drawable://";
                    options = OPTIONS_NORMAL;
                    break;
                case PROVIDER: //通过通信渠道内容提供者
                    protocol = "content://";
                    break;
                // Only HTTP reaches this branch, so thumbnail suffixes are added to HTTP paths
                // only.
                default:
                    // isEmpty also treats "null", blank strings, "[]" and "{}" as empty, so these
                    // get no suffix.
                    if (thumbnail != null && !UltimateUtils.isEmpty(path)) { //DO THUMBNAIL
                        String nThumbnailSuffix = null;
                        switch (thumbnail) {
                            case T_100:
                                nThumbnailSuffix = "!100";
                                break;
                            case T_300:
                                nThumbnailSuffix = "!300";
                                break;
                            case T_500:
                                nThumbnailSuffix = "!500";
                                break;
                        }
                        if (nThumbnailSuffix != null) {
                            path = path + nThumbnailSuffix;
                        }
                    }
                    break;
            }
        }

        StringBuilder uri = new StringBuilder();
        if (protocol != null) {
            uri.append(protocol);
        }
        // An empty path leaves the URI as just the protocol, or an empty string for HTTP and null
        // load types.
        if (!UltimateUtils.isEmpty(path)) {
            uri.append(path);
        }
        // A caller's listener replaces the retry listener entirely, so those loads are not retried
        // after an out-of-memory failure.
        if (listener == null) {
            oomRetryListener.setOptions(options); // Simply set options for retry
            listener = oomRetryListener;
        }
        // The library's singleton loads and displays the image asynchronously, so this method
        // returns before the image is shown.
        getInstance().displayImage(uri.toString(), imageView, options, listener, progressListener);
    }

    public static DisplayImageOptions getImageOptionsLoad() {
        return imageOptionsLoad;
    }

    /**
     *  获取图片加载默认Builder
     * get default builder
     * @return
     */
    public static DisplayImageOptions.Builder getCloneImageOptionsLoad() {
        // cloneFrom copies the shared settings into a fresh builder, so changes made through the
        // builder leave imageOptionsLoad untouched.
        return new DisplayImageOptions.Builder().cloneFrom(imageOptionsLoad);
    }

    /**
     * 获取视频缩略图
     * @param cr               :content
     * @param video_name  :视频 id
     * @return
     */
    public static Bitmap getThumbnail(ContentResolver cr, long video_name) {
        // The long is passed to MediaStore as the video's row id, and a MICRO_KIND thumbnail is
        // requested.
        return MediaStore.Video.Thumbnails.getThumbnail(cr, video_name, MediaStore.Video.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
    }

    /**
     *
     * 获取视频缩略图
     * @param path  :视频的路径
     * @return 视频Bitmap
     */
    public static Bitmap getThumbnail(String path) {
        // A RuntimeException from an unreadable path or a failed extraction is printed and null is
        // returned; the retriever is released in the finally block in every case.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retr.setDataSource(path);  //data source is path of video
            // With no time given, the platform picks a representative frame.
            bitmap = retr.getFrameAtTime();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }


    /**
     * 加载显示为 Bitmap
     * @param filepath           所要加载图片的路径
     * @param width               所要加载的宽
     * @param height              所要加载的高
     * @return
     */
    public static Bitmap decodeFile(String filepath, int width, int height) {
        final BitmapFactory.Options optins = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, allocating no pixels; the second pass
        // decodes for real with the computed sample size.
        optins.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, optins);

        optins.inJustDecodeBounds = false;
        // For example, a 4000x3000 file requested at 1000x800 decodes with sample size 4, giving
        // about 1000x750.
        optins.inSampleSize = calcSampleSize(optins, width, height);
        return BitmapFactory.decodeFile(filepath, optins);
    }

    /**
     * 加载显示为 Bitmap
     * @param filepath              所要加载图片的路径
     * @param imageView
     * @return
     */
    public static Bitmap decodeFile(String filepath, ImageView imageView) {
        final BitmapFactory.Options optins = new BitmapFactory.Options();
        optins.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, optins);

        optins.inJustDecodeBounds = false;
        // The target size comes from the view through getViewImageSize.
        optins.inSampleSize = calcSampleSize(imageView, optins);
        return BitmapFactory.decodeFile(filepath, optins);
    }

    /**
     *  加载显示为 Bitmap
     * @param drawable          所要加载图片的资源 id
     * @param imageView
     * @return
     */
    public static Bitmap decodeDrawable(int drawable, ImageView imageView) {
        Resources resources = imageView.getResources();
        TypedValue value = new TypedValue();
        // This first open only fills value with the resource density; the bounds pass and the
        // decode pass each open a new stream, because decoding consumes its stream.
        resources.openRawResource(drawable, value);
        BitmapFactory.Options optins = new BitmapFactory.Options();
        optins.inJustDecodeBounds = true;
        optins.inTargetDensity = value.density;
        BitmapFactory.decodeStream(resources.openRawResource(drawable), null, optins);

        optins.inJustDecodeBounds = false;
        optins.inSampleSize = calcSampleSize(imageView, optins);
        return BitmapFactory.decodeStream(resources.openRawResource(drawable), null, optins);
    }

    /**
     *  加载显示为 Bitmap
     * @param assets              所要加载图片的路径
     * @param imageView
     * @return
     */
    public static Bitmap decodeAssets(String assets, ImageView imageView) {
        BitmapFactory.Options optins = new BitmapFactory.Options();
        optins.inJustDecodeBounds = true;
        try {
            // An IOException here is only printed; the decode pass below still runs and returns
            // null if the asset cannot be opened again.
            BitmapFactory.decodeStream(imageView.getContext().getAssets().open(assets), null, optins);
        } catch (IOException e) {
            e.printStackTrace();
        }

        optins.inJustDecodeBounds = false;
        optins.inSampleSize = calcSampleSize(imageView, optins);
        try {
            return BitmapFactory.decodeStream(imageView.getContext().getAssets().open(assets), null, optins);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static ImageSize getViewImageSize(ImageView imageView) {
        DisplayMetrics displayMetrics = imageView.getResources().getDisplayMetrics();
        ImageSize imageSize = new ImageSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // The screen size is passed as the bound that defineTargetSizeForView falls back to when
        // the view reports no size of its own.
        return ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(imageView), imageSize);
    }

    /**
     * Measures the view and reuses the size-based overload.
     */
    public static int calcSampleSize(ImageView imageView, BitmapFactory.Options optins) {
        ImageSize imageSize = getViewImageSize(imageView);
        return calcSampleSize(optins, imageSize.getWidth(), imageSize.getHeight());
    }

    public static int calcSampleSize(BitmapFactory.Options optins, int width, int height) {
        // The target width and height must be positive whenever the image exceeds them, since they
        // are used as divisors.
        final int reqWidth = width;
        final int reqHeight = height;
        int sampleSize = 1;

        final int outWidth = optins.outWidth;
        final int outHeight = optins.outHeight;

        // Downsampling happens only when both dimensions exceed the target; for example, 3000x500
        // for a 1000x1000 target keeps 1 here.
        if (outWidth > reqWidth && outHeight > reqHeight) {
            // Both quotients are integer divisions, so Math.round receives whole numbers and the
            // ratio is floored: 4000x3000 for 1000x800 gives max(4, 3) = 4.
            sampleSize = Math.max(Math.round(outWidth / reqWidth), Math.round(outHeight / reqHeight));
        }
        // The result is then raised by fitSampleSize if the image is still larger than the texture
        // limit.
        return fitSampleSize(outWidth, outHeight, sampleSize);
    }

    // Grows the sample size until the decoded image fits the maximum texture size
    private static int fitSampleSize(int width, int height, int sampleSize) {
        final int reqWidth = maxImageSize.getWidth();
        final int reqHeight = maxImageSize.getHeight();
        // Steps by one rather than doubling: 5000x1000 with a 2048 limit goes 1, 2, 3 and returns
        // 3, since 5000/3 = 1666.
        while (width / sampleSize > reqWidth || height / sampleSize > reqHeight) {
            sampleSize++;
        }
        return sampleSize;
    }

    /**
     * Lazily created singleton that bundles an LRU bitmap cache, a fixed thread pool and a
     * synchronized task list. A looper thread it starts handles messages, and each message runs
     * one queued task on the pool. As an OnMessageListener it puts a finished bitmap into its
     * view.
     */
    private static class ImageLoadStorage implements MessageHandler.MessageInfo.OnMessageListener, Runnable {
        /**
         * Guarded by double-checked locking in getInstance.
         */
        private static ImageLoadStorage instance;

        public enum Type {
            FIFO, LIFO
        }

        private Type loadOrder;
        /**
         * Sized in bytes; see sizeOf in init.
         */
        private LruCache<Object, Bitmap> bitmapCache;
        private ExecutorService executor;
        private Handler handler;
        private List<Runnable> taskQueue;
        /**
         * Holds one permit per pool thread; the handler takes one after each submission.
         */
        private Semaphore poolSemaphore;
        /**
         * Starts with no permits; run releases one once handler has been assigned, marking when
         * messages can be sent to it.
         */
        private volatile Semaphore readySignal = new Semaphore(0);

        private ImageLoadStorage(int poolSize, Type type) {
            init(poolSize, type);
        }

        /**
         * The pool size and order take effect only on the first call; later calls return the
         * existing instance whatever they pass.
         */
        public static ImageLoadStorage getInstance(int poolSize, Type type) {
            if (instance == null) {
                synchronized (ImageLoadStorage.class) {
                    if (instance == null) {
                        instance = new ImageLoadStorage(poolSize, type);
                    }
                }
            }
            return instance;
        }

        private void init(int poolSize, Type type) {
            // The looper thread starts before the fields below are assigned; its handler touches
            // executor and the queue only when a message arrives.
            new Thread(this).start();
            int maxMemory = (int) Runtime.getRuntime().maxMemory();
            // One eighth of the heap limit, e.g. 32 MB of a 256 MB limit.
            int cacheMemory = maxMemory / 8;
            bitmapCache = new LruCache<Object, Bitmap>(cacheMemory) {
                @Override
                protected int sizeOf(Object key, Bitmap value) {
                    return bitmapSize(key, value);
                }

                protected int bitmapSize(Object key, Bitmap value) {
                    // Bytes per row times rows gives the pixel memory in bytes, matching the byte
                    // budget used as the cache size; a 100x100 ARGB_8888 bitmap counts 400 * 100 =
                    // 40000.
                    return value.getRowBytes() * value.getHeight();
                }
            };

            executor = Executors.newFixedThreadPool(poolSize);
            poolSemaphore = new Semaphore(poolSize);
            taskQueue = Collections.synchronizedList(new LinkedList<Runnable>());
            // A null order falls back to LIFO.
            loadOrder = type == null ? Type.LIFO : type;
        }

        public void run() {
            // Looper.prepare must come before the Handler is created, because a Handler binds to
            // the looper of the thread that constructs it.
            Looper.prepare();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each message submits exactly one queued task.
                    executor.execute(pollTask());
                    try {
                        // Acquiring after submitting means that once every permit is taken, this
                        // looper thread blocks before the next message until some permit is
                        // released.
                        poolSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            readySignal.release();
            // loop blocks here for the thread's life, dispatching messages to handleMessage.
            Looper.loop();
        }

        /**
         * FIFO takes the oldest task and LIFO the newest; the list must not be empty, since remove
         * throws IndexOutOfBoundsException on an empty list.
         */
        private synchronized Runnable pollTask() {
            if (loadOrder == Type.FIFO) {
                return taskQueue.remove(0);
            } else if (loadOrder == Type.LIFO) {
                return taskQueue.remove(taskQueue.size() - 1);
            }
            return null;
        }

        @Override
        public void onMessageFinish(MessageHandler.MessageInfo messageInfo, int nRequestCode, int nResponseCode) {
            ImageView imageView = (ImageView) messageInfo.getView();
            // The bitmap is set only while the view's tag still equals the message text, so a view
            // whose tag has changed since the request keeps its current image.
            if (imageView.getTag() != null && imageView.getTag().equals(messageInfo.getText())) {
                imageView.setImageBitmap((Bitmap) messageInfo.getTag());
            }
        }
    }

    /**
     * Used as the shared oomRetryListener; its options field holds whatever setOptions stored
     * last.
     */
    private static final class OomRetryListener implements ImageLoadingListener {

        private DisplayImageOptions	options;

        @Override
        public void onLoadingStarted(String imageUri, View view) {}

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Only out-of-memory failures are retried, once: the retry's own listener does not
            // retry again.
            if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                // A null load type keeps imageUri as it is, since it already carries its protocol
                // and any thumbnail suffix; a null thumbnail avoids adding a second suffix.
                UltimateImageLoaderHelper.loadImage(imageUri, (ImageView) view, null, null, options, new SimpleImageLoadingListener());
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

        @Override
        public void onLoadingCancelled(String imageUri, View view) {}

        /**
         * Called before every load that falls back to this listener.
         */
        public void setOptions(DisplayImageOptions options) {
            this.options = options;
        }

    }

    /**
     * 图片路径方式
     */
    public static enum LoadType {
        HTTP, DRAWABLE, STORAGE, ASSETS, PROVIDER;
        /**
         * Linear search by position that returns null for an ordinal outside 0 to 4; for example,
         * 2 gives STORAGE.
         */
        public static LoadType valueOf(int ordinal) {
            LoadType nLoadType = null;
            for (LoadType loadType : values()) {
                if (loadType.ordinal() == ordinal) {
                    nLoadType = loadType;
                    break;
                }
            }
            return nLoadType;
        }
    }

    /**
     * The suffixes "!500", "!300" and "!100" are added only for HTTP loads.
     */
    public static enum THUMBNAIL {
        T_500, T_300, T_100
    }

    static {
        int[] maxTextureSize = new int[1];
        // Reads the GPU's maximum texture size into the array; if the query writes nothing, the
        // array keeps its initial zero.
        GLES10.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // Never below 2048: a reported 4096 gives 4096, while 0 or 1024 gives 2048; width and
        // height use the same value.
        int width = Math.max(maxTextureSize[0], 2048);
        int height = Math.max(maxTextureSize[0], 2048);
        maxImageSize = new ImageSize(width, height);
    }
}
