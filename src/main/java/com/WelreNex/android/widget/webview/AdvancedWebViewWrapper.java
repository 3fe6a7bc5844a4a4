/*
 * Applies the same reflective Context swap as AdvancedWebView to a WebView supplied by the caller,
 * instead of subclassing it. The constructor reads the view's context and, unless it is an
 * Activity, makes the view focusable, installs a touch listener and, below KitKat, runs a
 * compatibility runnable on the main thread. setActivity rewrites Context fields reached through
 * the view. setAllContext is an unconditional variant that replaces every Context field in an
 * object graph.
 */
package com.WelreNex.android.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.WelreNex.postitial.obfuscated.DropDownMenu;
import com.WelreNex.postitial.obfuscated.WrapperCompatRunnable;
import com.WelreNex.postitial.obfuscated.WrapperTouchListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedWebViewWrapper {

    /**
     * The wrapped view; every reflective lookup in setActivity starts from it.
     */
    private final WebView webView;

    public Field handlerField;
    public Handler originalHandler;
    public DropDownMenu dropDown;
    public Object provider;
    public static final Logger logger = LoggerFactory.getLogger(AdvancedWebViewWrapper.class);

    @SuppressWarnings("deprecation" )
	public AdvancedWebViewWrapper(WebView webView) {
        super();

        this.webView = webView;

        Context context = webView.getContext();

        // An Activity context needs no swap, so the setup below is skipped entirely.
        if (context instanceof Activity) {
            return;
        }

        webView.setFocusable(true);

        webView.setOnTouchListener(new WrapperTouchListener(this));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Runnable runnable = new WrapperCompatRunnable(this, webView, context);
            // The runnable receives the wrapper, the view and the original context; it runs inline
            // on the main looper and is otherwise posted, running after the constructor returns.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                (new Handler(Looper.getMainLooper())).post(runnable);
            }
        }
    }

    /**
     * Entries from superclasses are only added for names not yet present, so the most derived
     * declaration of a field name wins.
     */
    public static Map<String, Field> getAllFields(Class<?> c) {
        Map<String, Field> fields = new HashMap<String, Field>();
        for (Field field : c.getDeclaredFields()) {
            fields.put(field.getName(), field);
        }

        if (c.getSuperclass() != null) {
            for (Map.Entry<String, Field> field : getAllFields(c.getSuperclass()).entrySet()) {
                if (!fields.containsKey(field.getKey())) {
                    fields.put(field.getKey(), field.getValue());
                }
            }
        }

        return fields;
    }
    
    /**
     * Replaces every non-null Context field reachable from o and recurses into the other non-null
     * fields. seen is keyed by class, so an object whose class was already visited is skipped,
     * Context values included, which also ends cycles.
     */
    public static void setAllContext(Object o, Context context, HashSet<Class<?>> seen) throws IllegalAccessException {
        Class<?> clazz = o.getClass();
        seen.add(clazz);
        for (Field f : getAllFields(clazz).values()) {
            f.setAccessible(true);
            Object o2 = f.get(o);
            if (o2 == null || o2.getClass() == null || seen.contains(o2.getClass())) {
            	continue;
            }	
            if (o2 instanceof Context) {
                f.set(o, context);
            } else {
            	setAllContext(o2, context, seen);
            }
        }
    }
    
    /**
     * With classMatch set, this recurses until an object's class name contains classMatch, then
     * calls itself with null, which replaces only that object's own Context fields without going
     * deeper.
     */
    public static void setContext(String classMatch, Object o, Context c, HashSet<Class<?>> seen) throws IllegalAccessException {
        Class<?> clazz = o.getClass();
        seen.add(clazz);
        for (Field f : getAllFields(clazz).values()) {
            f.setAccessible(true);
            Object o2 = f.get(o);
            if (classMatch != null && (o2 == null || o2.getClass() == null || seen.contains(o2.getClass()))) {
            	continue;
            }	
            // now we only set if we find the class as child
            if (classMatch != null && !o2.getClass().toString().contains(classMatch)) {
            	setContext(classMatch, o2, c, seen);
            	continue;
            }
            if (o2 instanceof Context) {
                f.set(o, c);
            } else if (classMatch != null) {
            	setContext(null, o2, c, seen);
            }
        }
    }

    public void setActivity(Activity activity) {
    	try {
    		setContext("CallbackProxy", webView, activity, new HashSet<Class<?>>());
    	} catch (Throwable t) {
    		logger.error("ERROR", t);
    	}
    	logger.debug("1");
        try {
            Field mContext = null;
            WebView sample = webView;

            Map<String, Field> fields = getAllFields(WebView.class);

            mContext = fields.get("mContext");
            // Unlike the subclass version, the view's mContext is set only when handlerField,
            // provider and originalHandler are all non-null, so without them the view keeps its
            // old context at this step.
            if (mContext != null && handlerField != null && provider != null && originalHandler != null) {
                mContext.setAccessible(true);
                mContext.set(sample, activity);
                handlerField.set(provider, originalHandler);
            }

            // swap the context inside the internal provider or private handler
            for (Field f : fields.values()) {
            	Object o = null;
            	if (f.getName().equals("mProvider")) {
            		f.setAccessible(true);
            		o = f.get(sample);
            	} else if (f.getName().equals("mPrivateHandler")) {
            		o = sample;
            	} else {
            		continue;
            	}
            	Map<String, Field> fields2 = getAllFields(o.getClass());
            	mContext = fields2.get("mContext");
            	if (mContext != null) {
            		mContext.setAccessible(true);
            		mContext.set(o, activity);
            		if (provider != null && originalHandler != null) {
            			handlerField.set(provider, originalHandler);
            		}
            	}
            	Field f2 = fields2.get("mWebViewCore");
                if (f2 != null) {
                    f2.setAccessible(true);
                    Object xxx = f2.get(o);
                    if (xxx != null) {
                        mContext = getAllFields(xxx.getClass()).get("mContext");
                        if (mContext != null) {
                            mContext.setAccessible(true);
                            mContext.set(xxx, activity);
                        }
                    }
                }
            	break;
            }
            logger.debug("4");
        } catch (Throwable t) {
        	logger.error("ERROR", t);
        }
    }


}
