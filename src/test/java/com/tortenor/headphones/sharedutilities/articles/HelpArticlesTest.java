/*
 * Drives the help screen through `DiscoveryActivity`'s toolbar menu against the metadata server
 * application. It waits on real time for `ArticlesMetadata` to load and on looper time for the UI.
 * It checks the listed sections, the opened article's rows and spans, and the analytics events
 * that opening it logs. The private helpers read rows back as plain strings. `texts` collects
 * shown `TextView`s depth first, `textOf` and `imageOf` read a row's first child, and `spans`
 * lists the text each span covers. The second test opens an article id that is absent from the
 * metadata and expects an empty detail list.
 */
package com.tortenor.headphones.sharedutilities.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenor.headphones.AppTestRunner;
import com.tortenor.headphones.R;
import com.tortenor.headphones.core.connecting.DiscoveryActivity;
import com.tortenor.headphones.sharedutilities.analytics.FirebaseManager;
import com.tortenor.headphones.sharedutilities.content.ArticlesMetadata;
import com.tortenor.stubs.metadata.MetadataServerApplication;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The application is the metadata server variant, so the article metadata loads from its served
 * documents.
 */
@RunWith(AppTestRunner.class)
@Config(application = MetadataServerApplication.class)
public class HelpArticlesTest {

    @Test
    public void helpMenuListsSectionsAndOpensAnArticleWithItsMarkup() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Collection is turned on so the article events asserted at the end get logged.
        FirebaseManager.getInstance().setAnalyticsEnabled(true);
        // Polls on the wall clock for up to 10 s, because the metadata loads on a background
        // thread that idling the looper does not drive. On timeout the loop just ends and the
        // asserts below report the failure.
        for (long end = System.currentTimeMillis() + 10000; ArticlesMetadata.getInstance().getDeviceList() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        DiscoveryActivity activity = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        idle();
        Toolbar toolbar = activity.findViewById(R.id.activity_toolbar);
        // Returns true only if the menu handled the help item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_help, 0));
        idle();

        RecyclerView list = activity.findViewById(R.id.article_list);
        List<String> rows = new ArrayList<>();
        // Only rows currently laid out are children. A section row yields its section title then
        // its first article title, for example "Start here/Tortenor Headphones".
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join("/", texts(list.getChildAt(i))));
        }
        assertEquals("[Start here/Tortenor Headphones, Charge the battery, Noise cancelling, "
                + "About the app/Tortenor Headphones app, Firmware updates]", rows.toString());
        assertEquals("Help", ((TextView) activity.findViewById(R.id.application_toolbar_title)).getText().toString());

        // Opening the first article switches the activity to the detail list. The detail rows are
        // a title, an image, then spanned text.
        list.getChildAt(0).findViewById(R.id.article_cell).performClick();
        idle();
        RecyclerView detail = activity.findViewById(R.id.article_detail_list);
        assertEquals("[Pair your headphones]", texts(detail.getChildAt(0)).toString());
        assertEquals(R.drawable.article_pairing, imageOf(detail.getChildAt(1)));
        Spanned text = textOf(detail.getChildAt(2));
        assertTrue(text.toString().startsWith("Before you start\nCharge"));
        // Only "Hold" and "three seconds" carry style spans in the first text row.
        assertEquals("[Hold, three seconds]", spans(text, StyleSpan.class));

        // Scrolls far past the end so the last rows are laid out. `last` is computed after the
        // scroll because the children are the visible rows only.
        detail.scrollBy(0, 5000);
        idle();
        int last = detail.getChildCount() - 1;
        assertEquals(R.drawable.article_buttons, imageOf(detail.getChildAt(last - 1)));
        text = textOf(detail.getChildAt(last));
        // Each bullet line keeps a leading space where its bullet marker was.
        assertEquals(" Turn Bluetooth on\n Open the app and wait for your headphones\n Press the button on the "
                + "headphones when asked\nMore help on the support site.", text.toString());
        assertEquals("[support site]", spans(text, URLSpan.class));
        assertEquals("https://support.vendor.example/headphones", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());
        // Opening the article logs an entered event and a read event, both carrying the article id
        // "pairing".
        assertEquals("[article_entered pairing, article_read pairing]", events());
    }

    private static Spanned textOf(View row) {
        // Assumes the row's first child is a `TextView` holding `Spanned` text; any other row
        // fails the casts.
        return (Spanned) ((TextView) ((ViewGroup) row).getChildAt(0)).getText();
    }

    private static int imageOf(View row) {
        // Compares by the drawable's resource id, not by pixels.
        return shadowOf(((ImageView) ((ViewGroup) row).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private static String spans(Spanned text, Class<?> spanType) {
        List<String> out = new ArrayList<>();
        // Lists the text each span covers, in the order `getSpans` returns them.
        for (Object span : text.getSpans(0, text.length(), spanType)) {
            out.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        return out.toString();
    }

    private static String events() {
        List<String> out = new ArrayList<>();
        // Other events logged during the flow, such as screen or discovery events, are filtered
        // out by the "article" prefix.
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            if (event.name.startsWith("article")) {
                out.add(event.name + " " + event.params.getString("metadata_identifier"));
            }
        }
        return out.toString();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden `TextView` adds nothing, so rows report only what a user would see.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void idle() {
        // Advances the main looper clock 500 ms, running tasks due by then, including delayed
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aRowWhoseArticleLeftTheMetadataOpensAnEmptyArticle() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        for (long end = System.currentTimeMillis() + 10000; ArticlesMetadata.getInstance().getDeviceList() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        DiscoveryActivity activity = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        idle();
        ((Toolbar) activity.findViewById(R.id.activity_toolbar)).getMenu().performIdentifierAction(R.id.menu_help, 0);
        idle();
        // The row was listed from metadata that a refresh has since replaced without its article.
        ((ArticleListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .onPackageSelected("retired");
        idle();
        // The detail list opens with no rows.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.article_detail_list)).getChildCount());
    }
}
