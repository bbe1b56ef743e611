/*
 * Shared static helpers for the tests. start() and serve() both bind the loopback port taken from
 * the api_url resource, so the app talks to whichever server was put there last. Each first calls
 * stopAll(), since two servers cannot hold one port. The app's requests finish on background
 * threads and post their callbacks to the main looper. waitFor and waitForAnswers therefore idle
 * that looper until the expected state appears.
 */
package com.pritedex.moviereviewtrailer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

/** Test helpers: the API stand-in at api_url's port, servers with a fixed answer, and waiting on the main looper. */
final class Api {
    private static ApiServer server;
    private static HttpServer fixed;
    /**
     * Counts requests answered by the fixed server since the last serve() call. It is reset there
     * so counts from an earlier server never carry over.
     */
    private static final AtomicInteger answered = new AtomicInteger();

    private Api() {
    }

    static String url() {
        return RuntimeEnvironment.getApplication().getString(R.string.api_url);
    }

    private static InetSocketAddress address() {
        // api_url's host is ignored; only its port is bound, on the loopback interface.
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(url()).getPort());
    }

    /** (Re)starts the stand-in, with no users and no reviews. */
    static void start() throws IOException {
        stopAll();
        server = ApiServer.start(address().getPort());
    }

    /** Puts a server that answers every request with HTTP 500 in the stand-in's place. */
    static void fail() throws IOException {
        serve(500, null, 0);
    }

    /** Puts a server in the stand-in's place that answers every request, after a delay, with this status and body. */
    static void serve(final int status, final String body, final long delayMillis) throws IOException {
        stopAll();
        answered.set(0);
        fixed = HttpServer.create(address(), 0);
        fixed.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    // The delay sleeps on a pool thread, not the caller's, so a test can act while
                    // a request is still pending.
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
                // body of unknown length; so an empty body must use -1.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
                // Counted only after close(), so waitForAnswers never sees a request as answered
                // before its reply has been sent.
                answered.incrementAndGet();
            }
        });
        // A cached pool lets delayed requests run in parallel; the default executor would handle
        // them one at a time.
        fixed.setExecutor(Executors.newCachedThreadPool());
        fixed.start();
    }

    /** Waits until the server put in by serve() has answered this many requests, and their answers have arrived. */
    static void waitForAnswers(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered.get() >= count;
            }
        });
        // The server counts an answer when it sends it, before the app's client has read it. The
        // pause lets the reply reach the client, and the final idle then runs the callbacks it
        // posted to the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void stopAll() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (fixed != null) {
            fixed.stop(0);
            fixed = null;
        }
    }

    /** Posts a form to an endpoint of the stand-in and returns its JSON answer. */
    static JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url() + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = connection.getInputStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(body);
    }

    /** Registers a user with the stand-in as LoginActivity does and stores its user_id; returns it. */
    static String signIn(String socialId, String name) throws Exception {
        // The form is sent unencoded apart from the @ in the email, so socialId and name must not
        // contain &, = or spaces.
        String userId = post("login", "social_id=" + socialId + "&name=" + name + "&first_name=" + name
                + "&last_name=X&email=x%40example.com&profile_pic=&device_token=t").getString("user_id");
        // The id goes to Pref under user_id, the same key LoginActivity writes, so a later signIn
        // replaces the current user.
        Pref.setValue(RuntimeEnvironment.getApplication(), "user_id", userId);
        return userId;
    }

    /** The failure alerts on screen (the progress dialogs are alert dialogs too). */
    static List<AlertDialog> failureAlerts() {
        List<AlertDialog> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded by type. isShowing drops
            // alerts that have already been dismissed, since getShownDialogs keeps every dialog
            // ever shown.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                alerts.add((AlertDialog) dialog);
            }
        }
        return alerts;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lays a list out on a phone-sized screen and returns the row at this position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Without measure and layout the list binds no rows. A position outside the laid-out
        // screen still has no view holder, and this call then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The number of rows a list shows, 0 while it has no adapter. */
    static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The texts of the shown TextViews below a view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view drops its whole subtree, as it would on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
