/*
 * Robolectric tests drive the list screens through their views and check each result twice: as row
 * text on screen, and as read back through ListRepository. Every test first sets up a family, then
 * builds an activity or seeds a list straight in the repository and opens it with an intent. The
 * private helpers at the end wrap the repeated gestures (creating through the dialog, ticking a
 * checkbox, typing into a row) and the repository reads. Each helper calls idle() before
 * returning, so the callbacks it depends on have run before the next assertion.
 */
package com.torvivex.sophie.homies.lists;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvivex.sophie.homies.AppTestSupport;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.components.ListType;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.UserList;
import com.torvivex.sophie.homies.services.ListRepository;
import com.torvivex.sophie.homies.ui.screens.home_private.HomeActivity;
import com.torvivex.sophie.homies.ui.screens.lists.ListCatalogActivity;
import com.torvivex.sophie.homies.ui.screens.lists.ListSelectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.torvivex.sophie.homies.AppTestSupport.idle;
import static com.torvivex.sophie.homies.AppTestSupport.imageOf;
import static com.torvivex.sophie.homies.AppTestSupport.layout;
import static com.torvivex.sophie.homies.AppTestSupport.row;
import static com.torvivex.sophie.homies.AppTestSupport.rows;
import static com.torvivex.sophie.homies.AppTestSupport.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GUIDE job 9: the list catalog (create, edit, swipe to delete) and one list's items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ListsTest {

    @Test
    public void catalogCreatesEditsAndDeletesLists() throws Exception {
        // The family is set up before any activity is built. The name is suffixed with
        // AppTestSupport.email("f"), as in every test here.
        AppTestSupport.family("Listas" + AppTestSupport.email("f"), "Ana", "Luis");
        ListCatalogActivity catalog = Robolectric.buildActivity(ListCatalogActivity.class).setup().get();
        idle();
        // One list per type, so the icon check below can tell the three types apart.
        createList(catalog, "Super", ListType.FOOD);
        createList(catalog, "Cumple", ListType.GIFTS);
        createList(catalog, "Verano", ListType.TRAVEL);

        RecyclerView rows = catalog.findViewById(R.id.rw_list);
        // Rows keep creation order.
        assertEquals(Arrays.asList("Super", "Cumple", "Verano"), rows(rows, R.id.item_text));
        // Each row's date label is compared against today's date in the same dd/MM/yyyy pattern.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(Collections.nCopies(3, "Creada el " + today), rows(rows, R.id.item_date));
        // The icons follow the types in creation order: FOOD, GIFTS, TRAVEL.
        assertEquals(Arrays.asList(R.drawable.ic_groceries, R.drawable.ic_gift, R.drawable.ic_travel), icons(rows));

        // A long press opens the dialog filled with the list; name and type change.
        row(rows, 1).performLongClick();
        idle();
        // The latest dialog is the one the long press just opened.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cumple", ((EditText) edit.findViewById(R.id.et_list_name)).getText().toString());
        Spinner types = edit.findViewById(R.id.sp_types);
        // The spinner position equals the enum ordinal. createList relies on the same mapping when
        // it picks a type.
        assertEquals(ListType.GIFTS.ordinal(), types.getSelectedItemPosition());
        ((EditText) edit.findViewById(R.id.et_list_name)).setText("Cumple Eva");
        types.setSelection(ListType.LEISURE.ordinal());
        // idle() lets the spinner selection be delivered before the positive button reads it.
        idle();
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Super", "Cumple Eva", "Verano"), rows(rows, R.id.item_text));
        // lists() reads the repository. Index 1 being the edited list shows that repository order
        // matches row order.
        assertEquals(ListType.LEISURE, lists().get(1).getTypeAsEnum());

        // A swipe asks first: Cancelar keeps the list, Borrar removes it.
        swipe(rows, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, lists().size());
        swipe(rows, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Cumple Eva", "Verano"), rows(rows, R.id.item_text));
        // With Super removed, the list that was at index 1 moves to index 0.
        assertEquals("Cumple Eva", lists().get(0).getName());
        assertEquals(2, lists().size());

        // A tap opens the list with the extras ListSelectedActivity reads.
        row(rows, 1).performClick();
        // Row 1 is now Verano. The intent is the one the tap tried to start.
        Intent open = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ListSelectedActivity.class.getName(), open.getComponent().getClassName());
        // These are the same two keys openIntent builds, so the other tests open the screen as the
        // catalog does.
        assertEquals(lists().get(1).getListId(), open.getStringExtra("ID_LIST"));
        assertEquals("Verano", open.getStringExtra("NAME"));
    }

    @Test
    public void itemsAreAddedCheckedEditedAndKept() {
        AppTestSupport.family("Compra" + AppTestSupport.email("f"), "Ana", "Luis");
        // The list is saved straight in the repository and opened with the intent the catalog
        // would send.
        Intent intent = openIntent(newList("Compra"));
        ListSelectedActivity screen = Robolectric.buildActivity(ListSelectedActivity.class, intent).setup().get();
        idle();
        RecyclerView pending = screen.findViewById(R.id.rw_list_no_checked);
        RecyclerView checked = screen.findViewById(R.id.rw_list_checked);
        // Each add puts an empty row at position 0, so typing at 0 fills the new row. Three adds
        // therefore leave the rows in reverse order.
        for (String item : new String[]{"Leche", "Pan", "Huevos"}) {
            screen.findViewById(R.id.add_item).performClick();
            idle();
            // The new row comes on top, already open for typing.
            assertEquals("", rows(pending, R.id.item_text).get(0));
            type(pending, 0, item);
        }
        assertEquals(Arrays.asList("Huevos", "Pan", "Leche"), rows(pending, R.id.item_text));

        // Trace: pending [Huevos, Pan, Leche]. Ticking 1 moves Pan, leaving checked [Pan]. Ticking
        // 0 moves Huevos, giving checked [Pan, Huevos]. Ticking checked 0 sends Pan back, giving
        // pending [Leche, Pan]. Typing at 0 then renames Leche.
        tick(pending, 1);
        tick(pending, 0);
        tick(checked, 0);
        type(pending, 0, "Leche sin lactosa");
        assertEquals(Arrays.asList("Leche sin lactosa", "Pan"), rows(pending, R.id.item_text));
        assertEquals(Collections.singletonList("Huevos"), rows(checked, R.id.item_text));

        // bt_clean removes the checked items only.
        screen.findViewById(R.id.bt_clean).performClick();
        idle();
        assertEquals(Collections.emptyList(), rows(checked, R.id.item_text));

        // A second activity built from the same intent reads stored state. This shows the typing,
        // ticks and clean were all saved.
        ListSelectedActivity reopened = Robolectric.buildActivity(ListSelectedActivity.class, intent).setup().get();
        idle();
        assertEquals(Arrays.asList("Leche sin lactosa", "Pan"), rows(reopened.findViewById(R.id.rw_list_no_checked), R.id.item_text));
        assertEquals(Collections.emptyList(), rows(reopened.findViewById(R.id.rw_list_checked), R.id.item_text));

        // The home screen's rw_list shows the list's pending items.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        assertEquals(Arrays.asList("Leche sin lactosa", "Pan"), rows(home.findViewById(R.id.rw_list), R.id.item_text));
    }

    @Test
    public void checkingMovesItemsToTheEndOfTheOtherListAndEachStepIsSaved() {
        AppTestSupport.family("Mueve" + AppTestSupport.email("f"), "Ana", "Luis");
        UserList list = newList("Casa");
        // The items are seeded with refreshList before the screen opens, so the test starts from a
        // known order.
        list.setPendingItems(new ArrayList<>(Arrays.asList("Escoba", "Cubo", "Jabón")));
        list.setCheckedItems(new ArrayList<>(Arrays.asList("Trapo", "Lejía")));
        ListRepository.getInstance().refreshList(list, null);
        idle();
        ListSelectedActivity screen = Robolectric.buildActivity(ListSelectedActivity.class, openIntent(list)).setup().get();
        idle();
        RecyclerView pending = screen.findViewById(R.id.rw_list_no_checked);
        RecyclerView checked = screen.findViewById(R.id.rw_list_checked);

        // Trace: ticking Cubo (pending 1) appends it to the end of checked. Ticking Trapo (checked
        // 0) appends it to the end of pending.
        tick(pending, 1);
        assertSaved(list, Arrays.asList("Escoba", "Jabón"), Arrays.asList("Trapo", "Lejía", "Cubo"));
        tick(checked, 0);
        assertSaved(list, Arrays.asList("Escoba", "Jabón", "Trapo"), Arrays.asList("Lejía", "Cubo"));
        // Editing a checked item changes it in place; cleaning drops only the checked ones.
        type(checked, 1, "Cubo grande");
        assertSaved(list, Arrays.asList("Escoba", "Jabón", "Trapo"), Arrays.asList("Lejía", "Cubo grande"));
        screen.findViewById(R.id.bt_clean).performClick();
        idle();
        assertSaved(list, Arrays.asList("Escoba", "Jabón", "Trapo"), Collections.emptyList());
        // Trapo is now at pending 2 and goes into the checked list that was just emptied.
        tick(pending, 2);
        assertSaved(list, Arrays.asList("Escoba", "Jabón"), Collections.singletonList("Trapo"));
    }

    @Test
    public void anItemTickedIntoAnEmptyDoneListIsNotOpenedForEditing() {
        AppTestSupport.family("Botiquin" + AppTestSupport.email("f"), "Ana", "Luis");
        UserList list = newList("Botiquín");
        list.setPendingItems(new ArrayList<>(Arrays.asList("Alcohol", "Tiritas")));
        ListRepository.getInstance().refreshList(list, null);
        idle();
        ListSelectedActivity screen = Robolectric.buildActivity(ListSelectedActivity.class, openIntent(list)).setup().get();
        idle();

        // Tiritas goes into an empty done list. Its row must show the plain text with the editor
        // hidden and the checkbox enabled, not the editing state a newly added row gets.
        tick(screen.findViewById(R.id.rw_list_no_checked), 1);
        View done = row(screen.findViewById(R.id.rw_list_checked), 0);
        assertEquals("Tiritas", AppTestSupport.text(done, R.id.item_text));
        assertEquals(View.VISIBLE, done.findViewById(R.id.item_text).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.item_edit_text).getVisibility());
        assertTrue(done.findViewById(R.id.checkbox).isEnabled());
    }

    @Test
    public void anEditedListIsReportedSaved() {
        AppTestSupport.family("Edita" + AppTestSupport.email("f"), "Ana", "Luis");
        UserList list = newList("Casa");
        List<BaseResponse.Status> answers = new ArrayList<>();
        // The edit passes a new UserList with a null id plus the target id. statuses collects each
        // reported status, so exactly one OK must arrive.
        ListRepository.getInstance().editList(new UserList(null, "Hogar", "01/02/2024", ListType.GIFTS), list.getListId(),
                AppTestSupport.statuses(answers));
        idle();
        assertEquals(Collections.singletonList(BaseResponse.Status.OK_NO_ERRORS), answers);
        assertEquals("Hogar", saved(list.getListId()).getName());
    }

    @Test
    public void homeCatalogAndListOpenAfterARestart() {
        // The first string family returns is the email used for each restart.
        String email = AppTestSupport.family("Reinicio" + AppTestSupport.email("f"), "Ana", "Luis").get(0);
        UserList list = newList("Compra");
        list.setPendingItems(new ArrayList<>(Arrays.asList("Pan")));
        ListRepository.getInstance().refreshList(list, null);
        idle();
        // A restart comes before each open, so every screen is read fresh after a restart.
        AppTestSupport.restart(email);
        assertEquals(View.VISIBLE, AppTestSupport.open(HomeActivity.class).findViewById(R.id.listSection).getVisibility());
        AppTestSupport.restart(email);
        assertEquals(Arrays.asList("Compra"), rows(AppTestSupport.open(ListCatalogActivity.class)));
        AppTestSupport.restart(email);
        ListSelectedActivity screen = AppTestSupport.open(ListSelectedActivity.class, openIntent(list));
        assertEquals(Arrays.asList("Pan"), rows(screen.findViewById(R.id.rw_list_no_checked), R.id.item_text));
    }

    @Test
    public void addAndClearTappedBeforeTheListLoadsAreIgnored() {
        AppTestSupport.family("Prisa" + AppTestSupport.email("f"), "Ana", "Luis");
        UserList list = newList("Prisa");
        // Up but not yet shown: the list has not arrived.
        ListSelectedActivity screen = Robolectric.buildActivity(ListSelectedActivity.class, openIntent(list)).create().start().resume().get();
        screen.findViewById(R.id.add_item).performClick();
        screen.findViewById(R.id.bt_clean).performClick();
        idle();
        // Neither tap may add a row once the list arrives.
        assertEquals(Collections.emptyList(), rows(screen.findViewById(R.id.rw_list_no_checked), R.id.item_text));
    }

    /**
     * Opens the dialog with the fab, fills the name and the type (by ordinal), then confirms. The
     * idle() before the click lets the spinner selection land first.
     */
    private static void createList(ListCatalogActivity catalog, String name, ListType type) {
        catalog.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_list_name)).setText(name);
        ((Spinner) dialog.findViewById(R.id.sp_types)).setSelection(type.ordinal());
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Saves the list with a null id and returns the first list the repository reports. It assumes
     * the new list comes first.
     */
    private static UserList newList(String name) {
        ListRepository.getInstance().saveNewList(new UserList(null, name, "01/02/2024", ListType.FOOD), null);
        idle();
        return lists().get(0);
    }

    /**
     * Results are gathered in the callback, so the list stays empty if no callback runs during
     * idle().
     */
    private static List<UserList> lists() {
        List<UserList> found = new ArrayList<>();
        ListRepository.getInstance().getLists(result -> found.addAll(result.getResponse()), true);
        idle();
        return found;
    }

    /**
     * The one-element array lets the lambda store the result. found[0] stays null if the callback
     * never runs.
     */
    private static UserList saved(String id) {
        UserList[] found = new UserList[1];
        ListRepository.getInstance().getList(id, result -> found[0] = result.getResponse());
        idle();
        return found[0];
    }

    /**
     * Compares both stored item lists, order included.
     */
    private static void assertSaved(UserList list, List<String> pending, List<String> checked) {
        UserList stored = saved(list.getListId());
        assertEquals(pending, stored.getPendingItems());
        assertEquals(checked, stored.getCheckedItems());
    }

    private static Intent openIntent(UserList list) {
        return new Intent().putExtra("ID_LIST", list.getListId()).putExtra("NAME", list.getName());
    }

    /** Types into the row's editor (opening it with a tap if needed) and presses Done. */
    private static void type(RecyclerView rows, int position, String text) {
        View row = row(rows, position);
        EditText editor = row.findViewById(R.id.item_edit_text);
        // A hidden editor means the row is not in edit mode yet. Tapping its text opens it.
        if (editor.getVisibility() != View.VISIBLE) row.findViewById(R.id.item_text).performClick();
        editor.setText(text);
        // The Done action commits the typed text, as the keyboard would.
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /**
     * Ticking moves the row to the other RecyclerView, so positions in both lists shift
     * afterwards.
     */
    private static void tick(RecyclerView rows, int position) {
        row(rows, position).findViewById(R.id.checkbox).performClick();
        idle();
    }

    private static List<Integer> icons(RecyclerView rows) {
        // Lays out the view first so the rows exist as children. Only attached children are read,
        // which is enough for the three rows here.
        layout(rows);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            icons.add(imageOf(rows.getChildAt(i).findViewById(R.id.iv_icon_list)));
        }
        return icons;
    }
}
