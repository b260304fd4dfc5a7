package stubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltelin.aeps.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: HomeScreen launched under Robolectric (the app's host), with the FingPay
 * stand-in serving on this machine and the app's base address set to it. It prints what the
 * screen holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        FingPayServer server = new FingPayServer(0, 3600);
        System.setProperty("fingpay.url", server.url());
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        System.out.println(home.getTitle() + " (FingPay stand-in at " + server.url() + ")");
        print(home.getWindow().getDecorView().findViewById(android.R.id.content), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        String text = "";
        if (view instanceof Spinner)
            text = " [" + ((Spinner) view).getSelectedItem() + "]";
        else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            text = " \"" + (textView.getText().length() > 0 ? textView.getText() : textView.getHint()) + "\"";
        }
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup && !(view instanceof Spinner))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
