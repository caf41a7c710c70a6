/*
 * Checks that every resource name the code looks up by string through ResourceUtils resolves and
 * is usable, and that the call screen's layouts inflate under Robolectric. Each test calls
 * ResourceUtils.init with the application before its first lookup. The first test gathers every
 * failed lookup into one string, so a single failure message lists all of them. It then checks the
 * resources read through generated R classes and the avatar rectangles drawn onto the backgrounds.
 * The second test inflates each layout in LAYOUTS into a new FrameLayout and checks which panels
 * of conversation_svc start hidden.
 */
package android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource the code names exists in a usable form, and the call screen's layouts inflate. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Both tests use this list: the first checks that each name resolves, and the second inflates
     * each one.
     */
    static final String[] LAYOUTS = {"conversation_svc", "calloutgoing_fragment", "callincoming_fragment",
            "disconnecting_fragment", "conversation_add_other", "conversation_addother_conference",
            "conversation_recording_bar", "conversation_videostatus_bar", "add_other_circle_grid_adapter",
            "add_other_listview_adapter", "toast_view"};

    /**
     * Names are split on a single space. A doubled space would add an empty name to the lookup, so
     * keep exactly one space between names.
     */
    static final String IDS = "title_text video_recording_timer video_recording_icon video_status_text"
            + " conn_mt_answer_btn conn_mt_endcall_btn conn_mt_cancelcall_btn conn_mt_dial_from_text"
            + " conn_mt_dial_to_text user_capture bg_turn profile_pic nemo_pic nemo_icon disconnting_mt_text"
            + " other_observers render_bg call_animation_view operation_volume_brightness conversation_toolbar"
            + " conversation_statics conversation_roster conversation_add_other conversation_addother_conference"
            + " conversation_recordingbar conversation_videostatus_bar fragment_container nemo_circle add_other"
            + " picture picture_device name action_addother_user action_addother_device prompt_in_calling"
            + " nemocircle_name gridview";

    /**
     * A string counts as missing both when its id is 0 and when its text is blank after trimming.
     */
    static final String STRINGS = "app_name audio_disabled button_enter_audio_only_mode button_enter_headphone_mode"
            + " button_text_accept button_text_reject call_busy call_buzzer_failed call_disconnected call_not_ready"
            + " call_time_out camera_disabled capture_failed capture_saved client_inter_error confmgmt_kickout"
            + " dial_error_disturb_nemo_number dial_error_no_answer_nemo_number dialog_alert_title invalid_nemono"
            + " local_net_disconnect mcu_allocate_res_fail mcu_create_conf_fail meeting_not_exist"
            + " mgw_allocate_res_fail mgw_unailavle muted_by_conf_manager no_network_toast no_udp_package"
            + " peer_net_disconnect peer_not_found play_vod_network_toast prompt_new_call recording_text_preparing"
            + " recording_text_stopped_account_no_space recording_text_stopped_expired recording_text_stopped_local"
            + " recording_text_stopped_nemo_no_space recording_text_stopped_no_nemo_exist"
            + " recording_text_stopped_not_nemo sure temp_unavailable title_new_call unmuted_by_conf_manager"
            + " user_not_allowed video_status_as_low_local_bw video_status_as_low_local_hardware"
            + " video_status_as_low_local_remote video_status_network_error";

    /**
     * A drawable counts as missing both when its id is 0 and when getDrawable returns null for it.
     */
    static final String DRAWABLES = "bg_cell_state_big buzzer_animation dialog_button_background"
            + " ic_cell_state_loading_small ic_contact_user_capture_sqlare ic_nemo_circle_nemo ic_nemo_online water_mark_360";

    @Test
    public void everyNameTheCodeUsesResolves() throws Exception {
        // Every lookup below depends on this init, so the test calls it itself instead of relying
        // on another test having done so.
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each failed lookup appends " type/name". For example, a blank sure and a missing rotate
        // give " string/sure anim/rotate", and the final assertEquals shows them all.
        String missing = "";
        for (String n : LAYOUTS) {
            missing += ResourceUtils.getResLayoutID(n) == 0 ? " layout/" + n : "";
        }
        for (String n : IDS.split(" ")) {
            missing += ResourceUtils.getResIdID(n) == 0 ? " id/" + n : "";
        }
        for (String n : STRINGS.split(" ")) {
            int id = ResourceUtils.getResStringID(n);
            // Because || short-circuits, getString is never called with id 0.
            missing += id == 0 || res.getString(id).trim().isEmpty() ? " string/" + n : "";
        }
        for (String n : DRAWABLES.split(" ")) {
            int id = ResourceUtils.getResDrawableID(n);
            missing += id == 0 || res.getDrawable(id, null) == null ? " drawable/" + n : "";
        }
        for (String n : new String[]{"ring", "logging"}) {
            missing += ResourceUtils.getResRawID(n) == 0 ? " raw/" + n : "";
        }
        missing += ResourceUtils.getResAnimID("rotate") == 0 ? " anim/rotate" : "";
        missing += ResourceUtils.getResColorID("nemo_black_70") == 0 ? " color/nemo_black_70" : "";
        assertEquals("", missing);
        // prompt_new_call must take one format argument; only then does the formatted text contain
        // the "Ann" passed in.
        assertTrue(res.getString(ResourceUtils.getResStringID("prompt_new_call"), "Ann").contains("Ann"));
        // Names the code reads through the generated R classes.
        assertNotNull(res.openRawResourceFd(com.valvirex.core.R.raw.buzzer));
        assertNotNull(res.openRawResource(vulture.utils.R.raw.notification));
        assertNotNull(res.getDrawable(vulture.utils.R.drawable.ic_launcher, null));
        for (int id : new int[]{com.valvirex.core.R.string.dialog_kicked_out_content,
                com.valvirex.core.R.string.dialog_kicked_out_security_key_invalid, vulture.utils.R.string.notification_title}) {
            assertTrue(res.getString(id).trim().length() > 0);
        }
        // NemoAvatarLoader draws the avatar into these rectangles of its backgrounds.
        assertInside(res, "ic_nemo_circle_nemo", vulture.utils.R.dimen.nemo_member_avatar_left, vulture.utils.R.dimen.nemo_member_avatar_top,
                vulture.utils.R.dimen.nemo_member_avatar_right, vulture.utils.R.dimen.nemo_member_avatar_bottom);
        // The online background is checked against its own set of four avatar dimensions.
        assertInside(res, "ic_nemo_online", vulture.utils.R.dimen.nemo_avatar_left, vulture.utils.R.dimen.nemo_avatar_top,
                vulture.utils.R.dimen.nemo_avatar_right, vulture.utils.R.dimen.nemo_avatar_bottom);
        // No background is paired with the avatar2 dimensions, so only their horizontal order is
        // checked.
        assertTrue(res.getDimensionPixelSize(vulture.utils.R.dimen.nemo_avatar2_right) > res.getDimensionPixelSize(vulture.utils.R.dimen.nemo_avatar2_left));
    }

    /**
     * Passes when the rectangle built from the four dimensions (in pixels) is non-empty and lies
     * within the bitmap's size. For example, a 100x100 bitmap with 10,10,90,90 passes, while right
     * 110 or left equal to right fails. The failure message gives both the size and the rectangle.
     */
    static void assertInside(Resources res, String background, int l, int t, int r, int b) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Bounds-only decoding fills in outWidth and outHeight without allocating pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, ResourceUtils.getResDrawableID(background), o);
        Rect rect = new Rect(res.getDimensionPixelSize(l), res.getDimensionPixelSize(t), res.getDimensionPixelSize(r), res.getDimensionPixelSize(b));
        assertTrue(background + " " + o.outWidth + "x" + o.outHeight + " " + rect,
                !rect.isEmpty() && new Rect(0, 0, o.outWidth, o.outHeight).contains(rect));
    }

    /** CallActivity's layouts inflate with their custom views; the panels that start hidden are gone. */
    @Test
    public void callScreenLayoutsInflate() {
        ResourceUtils.init(RuntimeEnvironment.getApplication());
        // A set-up Activity supplies the themed context that the layouts' custom views need to
        // inflate.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (String n : LAYOUTS) {
            // Using a fresh root for each layout means the child count reflects only that layout.
            FrameLayout root = new FrameLayout(activity);
            // With attachToRoot true, the inflated views become children of root, which the next
            // assertion counts.
            inflater.inflate(ResourceUtils.getResLayoutID(n), root, true);
            assertTrue(n, root.getChildCount() > 0);
            // Only conversation_svc holds the panels that must start hidden.
            if (n.equals("conversation_svc")) {
                for (String gone : new String[]{"conversation_videostatus_bar", "conversation_add_other",
                        "conversation_addother_conference", "call_animation_view"}) {
                    // An id missing from the layout makes findViewById return null, which fails
                    // here with a NullPointerException.
                    assertEquals(gone, View.GONE, root.findViewById(ResourceUtils.getResIdID(gone)).getVisibility());
                }
            }
        }
    }
}
