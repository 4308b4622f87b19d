/*
 * Loads images by URL with a soft-reference memory cache. A live cached drawable is returned at
 * once; otherwise loadDrawable returns null, downloads on a new thread to a cache-dir file, and
 * hands the drawable to the caller's ImageCallback through a Handler.
 */
package com.mimelin.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.my.util.HttpUtil;
import com.my.util.StringUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
    /**
     * Synchronized because worker threads put entries while callers read; soft references let the
     * collector drop images under memory pressure, after which the URL is fetched again.
     */
    private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    private Context _context;
    
    public AsyncImageLoader(Context context){
    	_context = context;
    }
    
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            if (softReference.get() != null) {
                return softReference.get();
            }
        }

        // new Handler() binds to the calling thread's Looper, so loadDrawable must be called on a
        // thread that has one, and the callback runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                callback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl);
                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    /**
     * Any exception yields null, and so does a file Drawable.createFromPath cannot decode; that
     * null is cached and passed to the callback, and because its reference reads as null, the next
     * call downloads again.
     */
    protected Drawable loadImageFromUrl(String imageUrl) {
    	Drawable drawable;
    	try {
    		File image = new File(_context.getCacheDir(),StringUtil.GetFileName(imageUrl));
			HttpUtil.downloadFile(imageUrl, image);
			Log.i("下载图片文件：", imageUrl);
			drawable = Drawable.createFromPath(image.getAbsolutePath());
		} catch (Exception e) {
			Log.e("load image error",e.getMessage());
			drawable = null;
		}
        return drawable;
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
