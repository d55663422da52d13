/*
 * Robolectric tests drive the rewards screen through its dialogs, rows and swipes, then confirm
 * the results through RewardRepository, UserRepository and the toolbar score. A test gives the
 * current user points with familyWithPoints, or creates rewards directly, before building
 * PointsActivity. Redeeming is checked at the boundary: one point short is refused, and exactly
 * enough is accepted and leaves zero. Helpers for creating, redeeming and reading colours each
 * call idle() so repository callbacks have run before the assertions.
 */
package com.torvivex.sophie.homies.points;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvivex.sophie.homies.AppTestSupport;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Reward;
import com.torvivex.sophie.homies.services.RewardRepository;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.screens.points.PointsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.torvivex.sophie.homies.AppTestSupport.alertTitle;
import static com.torvivex.sophie.homies.AppTestSupport.idle;
import static com.torvivex.sophie.homies.AppTestSupport.row;
import static com.torvivex.sophie.homies.AppTestSupport.rows;
import static com.torvivex.sophie.homies.AppTestSupport.score;
import static com.torvivex.sophie.homies.AppTestSupport.swipe;
import static org.junit.Assert.assertEquals;

/** GUIDE job 11: rewards created and edited with a colour, redeemed with points, swiped away. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PointsTest {
    /**
     * Positions in the colour spinner (sp_types). The edit check reads the stored colour back as
     * the same position.
     */
    private static final int GREEN = 1;
    private static final int BLUE = 2;
    private static final int RED = 3;
    private static final int ORANGE = 4;
    /**
     * Title of the alert shown when a reward costs more than the score.
     */
    private static final String NOT_ENOUGH = "¡No tienes suficientes puntos!";
    /** Each row as "name points". */
    private static final int[] NAME_AND_POINTS = {R.id.item_text, R.id.item_subtitle};

    @Test
    public void rewardsAreCreatedEditedRedeemedAndDeleted() throws Exception {
        // Starts the user with 30 points and keeps the uid for reading the stored score.
        String uid = familyWithPoints("Premios", 30);
        PointsActivity screen = Robolectric.buildActivity(PointsActivity.class).setup().get();
        idle();
        // The score is shown as the title of a toolbar menu item.
        assertEquals("30", toolbarScore(screen));
        // Without points it is told and nothing is saved.
        createReward(screen, "Cine", "", GREEN);
        assertEquals("La puntuación no es válida", ShadowToast.getTextOfLatestToast());
        createReward(screen, "Cine", "20", GREEN);
        createReward(screen, "Viaje", "100", BLUE);
        createReward(screen, "Helado", "5", RED);
        RecyclerView rows = screen.findViewById(R.id.rw_list);
        assertEquals(Arrays.asList("Cine 20 puntos", "Viaje 100 puntos", "Helado 5 puntos"), rows(rows, NAME_AND_POINTS));
        // These colour strings pair with GREEN, BLUE and RED in creation order.
        assertEquals(Arrays.asList("#6dc066", "#6acffa", "#a13f6d"), colours());

        // A long press opens the reward with its colour chosen; points and colour change.
        row(rows, 0).performLongClick();
        idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner colours = edit.findViewById(R.id.sp_types);
        // The stored colour maps back to its spinner position.
        assertEquals(GREEN, colours.getSelectedItemPosition());
        assertEquals("Cine", ((EditText) edit.findViewById(R.id.et_reward_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_reward_points)).setText("25");
        colours.setSelection(ORANGE);
        idle();
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Cine 25 puntos", rows(rows, NAME_AND_POINTS).get(0));
        // ORANGE is stored as #ff4040. The other two rewards keep their colours.
        assertEquals(Arrays.asList("#ff4040", "#6acffa", "#a13f6d"), colours());

        // Viaje costs more than I have: refused. Cine is redeemed: 30 - 25 = 5.
        row(rows, 1).performClick();
        idle();
        assertEquals(NOT_ENOUGH, alertTitle());
        // Cine now costs 25, so 30 - 25 = 5, both on the toolbar and in the stored score.
        redeem(rows, 0);
        assertEquals("¡Recompensa conseguida!", alertTitle());
        assertEquals("5", toolbarScore(screen));
        assertEquals(5, score(uid));

        // Swiped away after the confirmation.
        swipe(rows, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Cine 25 puntos", "Helado 5 puntos"), rows(rows, NAME_AND_POINTS));
        assertEquals(Arrays.asList("#ff4040", "#a13f6d"), colours());
    }

    @Test
    public void aRewardIsRedeemedOnlyWhileTheScoreCoversIt() throws Exception {
        // With 12 points: Tarta at 13 is one short, Pizza at 12 is exactly enough, and Chuches at
        // 1 is tried after the balance reaches 0. The rows are expected in save order.
        String uid = familyWithPoints("Canje", 12);
        RewardRepository.getInstance().saveNewReward(new Reward(null, "Tarta", 13, "#f508fb"), null);
        RewardRepository.getInstance().saveNewReward(new Reward(null, "Pizza", 12, "#6dc066"), null);
        RewardRepository.getInstance().saveNewReward(new Reward(null, "Chuches", 1, "#6acffa"), null);
        idle();
        PointsActivity screen = Robolectric.buildActivity(PointsActivity.class).setup().get();
        idle();
        RecyclerView rows = screen.findViewById(R.id.rw_list);

        // One point short is refused and nothing is spent; exactly enough is redeemed.
        row(rows, 0).performClick();
        idle();
        assertEquals(NOT_ENOUGH, alertTitle());
        assertEquals(12, score(uid));
        // Pizza: 12 - 12 = 0.
        redeem(rows, 1);
        assertEquals(0, score(uid));
        assertEquals("0", toolbarScore(screen));
        // The spent points count at once: even the cheapest reward is now refused.
        row(rows, 2).performClick();
        idle();
        assertEquals(NOT_ENOUGH, alertTitle());
        assertEquals(0, score(uid));
    }

    @Test
    public void rewardsAreReadAfterARestartAndASavedEditIsReportedSo() {
        String email = AppTestSupport.family("Reinicio" + AppTestSupport.email("f"), "Ana", "Luis").get(0);
        RewardRepository.getInstance().saveNewReward(new Reward(null, "Cine", 20, "#6dc066"), null);
        idle();
        // The reward is read back after a restart to show it was stored.
        AppTestSupport.restart(email);
        List<Reward> rewards = new ArrayList<>();
        RewardRepository.getInstance().getRewards(result -> rewards.addAll(result.getResponse()));
        idle();
        assertEquals("Cine", rewards.get(0).getName());

        List<BaseResponse.Status> edited = new ArrayList<>();
        // The edit targets the stored reward's id. The new Reward's null id is passed alongside
        // it.
        RewardRepository.getInstance().editReward(new Reward(null, "Cine", 25, "#ff4040"), rewards.get(0).getId(), AppTestSupport.statuses(edited));
        idle();
        assertEquals(Arrays.asList(BaseResponse.Status.OK_NO_ERRORS), edited);
    }

    /**
     * Sets the current user's points after creating the family and returns that user's uid.
     */
    private static String familyWithPoints(String family, int points) {
        AppTestSupport.family(family + AppTestSupport.email("f"), "Ana", "Luis");
        UserRepository.getInstance().updatePoints(points, null);
        idle();
        return UserRepository.getInstance().getUserUid();
    }

    /**
     * The points are passed as text so that an empty entry can be tested.
     */
    private static void createReward(PointsActivity screen, String name, String points, int colour) {
        screen.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reward_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_reward_points)).setText(points);
        ((Spinner) dialog.findViewById(R.id.sp_types)).setSelection(colour);
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the reward and confirms the exchange. */
    private static void redeem(RecyclerView rows, int position) {
        // The tap opens the confirmation, and the positive button spends the points.
        row(rows, position).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String toolbarScore(PointsActivity screen) {
        Toolbar toolbar = screen.findViewById(R.id.appbar);
        // String.valueOf gives the menu item's title as text.
        return String.valueOf(toolbar.getMenu().findItem(R.id.action_points).getTitle());
    }

    /**
     * Reads the colours in repository order through the callback. The list stays empty if no
     * callback runs during idle().
     */
    private static List<String> colours() {
        List<String> colours = new ArrayList<>();
        RewardRepository.getInstance().getRewards(result -> {
            for (Reward reward : result.getResponse()) colours.add(reward.getColor());
        });
        idle();
        return colours;
    }
}
