/*
 * A Robolectric test that opens the skin screen from Settings and checks the stored button count
 * and skin shown there. It then checks that the cut-slot alert follows the chosen count, that the
 * preview follows the chosen skin, and that confirming stores both. After the return to Settings,
 * it goes back to the controller and checks its button list and skin image.
 */
package it.welvatra.stsmartcontrol;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import io.realm.Realm;

import it.welvatra.stsmartcontrol.core.RealmOperations;
import it.welvatra.stsmartcontrol.model.RealmControllerButton;
import it.welvatra.stsmartcontrol.model.RealmRemoteController;
import it.welvatra.stsmartcontrol.ui.activities.MainActivity;
import it.welvatra.stsmartcontrol.ui.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static it.welvatra.stsmartcontrol.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The skin screen shows the stored count and skin, warns about cut slots, stores the choice and the controller redraws. */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    @Test
    public void confirmedCountAndSkinRedrawTheController() {
        MainActivity activity = SettingsTest.open();
        Realm realm = activity.getRealmInstance();
        // One stored button is needed so that a smaller count can cut it and show the alert.
        RealmOperations.update(realm, RealmOperations.getDefaultController(realm),
                new RealmControllerButton(1, 1, 1, "GATE", "secret", 1, 5, "Gate", 1));
        activity.findViewById(R.id.button_manageSkin).performClick();
        idle();
        Spinner count = activity.findViewById(R.id.spinner_buttonsNumber);
        Spinner skins = activity.findViewById(R.id.spinner_skins);
        View alert = activity.findViewById(R.id.textView_alert);
        // The count spinner holds strings, so its selection is compared with "8". Skin position 0
        // is the stored default.
        assertEquals("8", count.getSelectedItem());
        assertEquals(0, skins.getSelectedItemPosition());

        count.setSelection(0); // 4: slot 6 would be cut
        idle();
        assertEquals(View.VISIBLE, alert.getVisibility());
        count.setSelection(1); // 6: slot 6 still fits
        idle();
        assertEquals(View.GONE, alert.getVisibility());
        skins.setSelection(1); // white
        idle();
        // Only the preview changes at this point; nothing is stored until the confirm button is
        // pressed.
        assertEquals(R.drawable.rc_white_texture_01_preview, IntroTest.drawable(activity.findViewById(R.id.imageView_skinPreview)));
        activity.findViewById(R.id.button_confirm).performClick();
        idle();

        RealmRemoteController controller = RealmOperations.getDefaultController(realm);
        assertEquals(6, controller.getMaxButtons());
        assertEquals(RealmRemoteController.Skin.WHITE, controller.getSkin());
        // Confirming stores the choice and returns to the Settings fragment, not straight to the
        // controller.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_framelayout) instanceof SettingsFragment);
        activity.onBackPressed();
        idle();
        // After going back, the controller shows six buttons, matching the confirmed count, with
        // the white texture.
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.recyclerView_controllerButtons)).getAdapter().getItemCount());
        assertEquals(R.drawable.rc_white_texture_01, IntroTest.drawable(activity.findViewById(R.id.imageView_controllerSkin)));
    }
}
