/*
 * Lets a WebView created with a non-Activity context be re-bound to an Activity later by rewriting
 * Context fields through reflection. The constructor prepares such views with focus, a touch
 * listener and, below KitKat, a main-thread compatibility runnable. setActivity first uses
 * setContext to replace Context references inside objects whose class name contains CallbackProxy.
 * It then sets mContext on the view, on its provider or on the view itself, and on any
 * mWebViewCore, restoring originalHandler into handlerField on provider when those fields are set.
 */
package com.WelreNex.android.widget.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.WelreNex.postitial.obfuscated.DropDownMenu;
import com.WelreNex.postitial.obfuscated.WebViewCompatRunnable;
import com.WelreNex.postitial.obfuscated.WebViewTouchListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedWebView extends WebView {

    public Field handlerField;
    public Handler originalHandler;
    public DropDownMenu dropDown;
    public Object provider;
    public static final Logger logger = LoggerFactory.getLogger(AdvancedWebView.class);

    @SuppressWarnings("deprecation" )
	public AdvancedWebView(Context context) {
        super(context);

        // With an Activity context the view returns here, so it is not made focusable and gets no
        // touch listener or compatibility runnable.
        if (context instanceof Activity) {
            return;
        }

        setFocusable(true);

        setOnTouchListener(new WebViewTouchListener(this));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Runnable runnable = new WebViewCompatRunnable(this);
            // The runnable runs inline when already on the main looper and is posted to it
            // otherwise, so it may run after the constructor returns.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                (new Handler(Looper.getMainLooper())).post(runnable);
            }
        }
    }

    /**
     * Subclass fields shadow superclass fields of the same name, since inherited entries are added
     * only for absent keys; for example, mContext declared in both a class and its parent maps to
     * the subclass's field.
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
     * While classMatch is set, this descends until it meets an object whose class name contains
     * classMatch, then calls itself with null, which replaces only that object's direct Context
     * fields. seen records classes, so a second instance of a visited class is skipped and cycles
     * end.
     */
    public static void setContext(String classMatch, Object o, Context c, HashSet<Class<?>> seen) throws IllegalAccessException {
        Class<?> clazz = o.getClass();
        logger.debug("setting context 1 " + clazz.getCanonicalName());
        seen.add(clazz);
        for (Field f : getAllFields(clazz).values()) {
            logger.debug("field " + f.getName());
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
            	logger.debug("setting context " + f.getName());
                f.set(o, c);
            } else if (classMatch != null) {
            	setContext(null, o2, c, seen);
            }
        }
    }

    public void setActivity(Activity activity) {
    	try {
    		setContext("CallbackProxy", this, activity, new HashSet<Class<?>>());
    	} catch (Throwable t) {
    		logger.error("ERROR", t);
    	}
    	logger.debug("1");
        try {
            Field mContext = null;
            WebView sample = (WebView)this;
            // Fields come from WebView.class, not the runtime class, so fields declared in
            // subclasses are not searched.
            Map<String, Field> fields = getAllFields(WebView.class);

            mContext = fields.get("mContext");
            if (mContext != null) {
                mContext.setAccessible(true);
                mContext.set(sample, activity);
                if (handlerField != null && provider != null && originalHandler != null) {
                    handlerField.set(provider, originalHandler);
                }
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
