package com.dorrobex.csjgad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.PageWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the APICloud engine's part, and no more: an Activity showing the project's layout, the
 * engine's page view for it, the module made with that page, and calls of the module's
 * jsmethod_ methods with the page's parameters and callback. Runs under Robolectric.
 */
class Host {
    /** One answer to the page's callback: ret or err is set. */
    record Answer(String method, JSONObject ret, JSONObject err) {
        @Override
        public String toString() {
            return method + (ret != null ? " ret " + ret : " err " + err);
        }
    }

    final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    final Activity activity = controller.get();
    final PageWebView page;
    final csjgadModule module;
    final List<Answer> answers = new ArrayList<>();

    Host() {
        activity.setContentView(R.layout.activity_main);
        page = new PageWebView(activity);
        module = new csjgadModule(page);
    }

    /**
     * Calls jsmethod_ + method with the JSON as the call's parameters, as the engine does for a
     * method that carries @UzJavascriptMethod, then runs the main looper until idle. Returns
     * false for a method the page can't call.
     */
    boolean call(String method, String json) throws Exception {
        Method target;
        try {
            target = csjgadModule.class.getMethod("jsmethod_" + method, UZModuleContext.class);
        } catch (NoSuchMethodException e) {
            return false;
        }
        if (!target.isAnnotationPresent(UzJavascriptMethod.class)) {
            return false;
        }
        target.invoke(module, new UZModuleContext(new JSONObject(json),
                (ret, err) -> answers.add(new Answer(method, ret, err))));
        idle();
        return true;
    }

    Answer lastAnswer() {
        return answers.get(answers.size() - 1);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock, running what falls due. */
    void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void background() {
        controller.pause().stop();
        idle();
    }

    void foreground() {
        controller.restart().resume();
        idle();
    }

    /** The events that reached the page, as the objects given to api.sendEvent. */
    List<JSONObject> pageEvents() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String script : page.getScripts()) {
            events.add(new JSONObject(script.substring("api.sendEvent(".length(), script.length() - 2)));
        }
        return events;
    }

    /** The Activity's content, as one line of views. */
    String screen() {
        return describe(activity.findViewById(android.R.id.content));
    }

    private String describe(View view) {
        StringBuilder line = new StringBuilder(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append('#').append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append('#').append(view.getId());
            }
        }
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        line.append(view.getVisibility() == View.VISIBLE ? " visible" : view.getVisibility() == View.GONE ? " gone" : " invisible");
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) view;
            line.append(" [");
            for (int i = 0; i < group.getChildCount(); i++) {
                line.append(i > 0 ? ", " : "").append(describe(group.getChildAt(i)));
            }
            line.append(']');
        }
        return line.toString();
    }
}
