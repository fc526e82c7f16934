// Stand-in for RongCloud IM kit's RongContext: the kit's context, made by RongIM.init(context);
// null until then.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private RongContext(Context base) { super(base); }

    static void init(Context context) { instance = new RongContext(context.getApplicationContext()); }

    public static RongContext getInstance() { return instance; }
}
