/*
 * Runs expenses through their screens and through ExpensesRepository directly, checking the list,
 * the detail, edits, archiving and the family balances. Each test makes a three-member family; the
 * repository helpers reload members with fresh balances after each idle. The expected numbers
 * follow one split: the part is total / 3 in long division, the payer gains the total minus its
 * own part and every other member loses one part, and edits and removals undo that before applying
 * anything new. Screen helpers build each next activity from the intent the previous one started
 * and hand results back with receiveResult.
 */
package com.torvivex.sophie.homies.expenses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.torvivex.sophie.homies.AppTestSupport;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.components.ExpenseType;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Expense;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.services.ExpensesRepository;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.services.OnResultCallback;
import com.torvivex.sophie.homies.ui.screens.expenses.BalanceActivity;
import com.torvivex.sophie.homies.ui.screens.expenses.CreateExpenseActivity;
import com.torvivex.sophie.homies.ui.screens.expenses.EditExpenseActivity;
import com.torvivex.sophie.homies.ui.screens.expenses.ExpenseDetailActivity;
import com.torvivex.sophie.homies.ui.screens.expenses.ExpensesActivity;
import com.torvivex.sophie.homies.ui.screens.home_private.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.torvivex.sophie.homies.AppTestSupport.idle;
import static com.torvivex.sophie.homies.AppTestSupport.layout;
import static com.torvivex.sophie.homies.AppTestSupport.row;
import static com.torvivex.sophie.homies.AppTestSupport.rows;
import static com.torvivex.sophie.homies.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GUIDE job 13: expenses, their detail (archive, edit, delete), family balances and settling. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExpensesTest {

    @Test
    public void expenseJobFromTheScreens() {
        // email("f") supplies a suffix that makes the family name its own for this test.
        AppTestSupport.family("Gastos" + AppTestSupport.email("f"), "Ana", "Luis", "Eva");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        home.findViewById(R.id.section_economy).performClick();
        // The controller is kept so the list screen can be paused and resumed around the detail
        // screens.
        ActivityController<ExpensesActivity> controller =
                Robolectric.buildActivity(ExpensesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ExpensesActivity expenses = controller.get();
        idle();
        // A new family starts with all balances at zero.
        assertEquals("Cuentas saldadas", text(expenses, R.id.balance));

        // A missing total is refused.
        CreateExpenseActivity create = openCreate(expenses);
        ((EditText) create.findViewById(R.id.value_name)).setText("Nada");
        create.findViewById(R.id.create).performClick();
        idle();
        // A missing total sets this error on the field and the screen stays open.
        assertEquals("El coste total del gasto es obligatorio", ((EditText) create.findViewById(R.id.value_total)).getError());
        assertFalse(create.isFinishing());

        create(expenses, "Luz", "90", "Yo", "Facturas de la casa");
        // 90 paid by "Yo": part 30, so "Yo" gains 60 and the others lose 30 each.
        assertEquals("Te deben 60€", text(expenses, R.id.balance));
        create(expenses, "Cena", "60", "Luis", "Comida");
        create(expenses, "Gasolina", "30", "Eva", "Transporte");
        // After Cena (part 20) and Gasolina (part 10): "Yo" 60 - 20 - 10 = 30, the second payer
        // -30 + 40 - 10 = 0, the third -30 - 20 + 20 = -30.
        assertEquals("Te deben 30€", text(expenses, R.id.balance));
        assertEquals(Arrays.asList("Luz", "Cena", "Gasolina"), rows(expenses));
        // The subtitle names the payer and the total.
        assertEquals("Luis pagó 60€", text(row(expenses, 1), R.id.item_subtitle));
        assertEquals(Arrays.asList("Yo:Te deben 30€", "Luis:Cuentas saldadas", "Eva:Debe 30€"), balanceScreen(expenses));
        HomeActivity homeAgain = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // A new home screen reads the same stored balance.
        assertEquals("Te deben 30€", text(homeAgain, R.id.balance));

        // Archive Cena: gone from the pending list, dimmed among all; then unarchive it.
        ExpenseDetailActivity detail = openDetail(controller, 1);
        assertEquals("Luis pagó 60€", text(detail, R.id.value_total));
        assertEquals("Pendiente", text(detail, R.id.value_archived));
        detail.findViewById(R.id.bt_archive).performClick();
        idle();
        assertEquals("Archivado", text(detail, R.id.value_archived));
        // backTo finishes the detail and resumes the list, which reloads the pending expenses.
        backTo(controller, detail);
        assertEquals(Arrays.asList("Luz", "Gasolina"), rows(expenses));
        // The all-expenses menu also lists archived ones, which are shown dimmed.
        expenses.onOptionsItemSelected(new RoboMenuItem(R.id.action_all_expenses));
        idle();
        assertEquals(Arrays.asList("Luz", "Cena", "Gasolina"), rows(expenses));
        // An archived row is drawn at alpha 0.7 and a pending one at full opacity.
        assertEquals(0.7f, row(expenses, 1).getAlpha(), 0.001);
        assertEquals(1f, row(expenses, 0).getAlpha(), 0.001);
        detail = openDetail(controller, 1);
        detail.findViewById(R.id.bt_archive).performClick();
        idle();
        assertEquals("Pendiente", text(detail, R.id.value_archived));

        // Edit Cena's total to 120 (40 each, Luis still pays).
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // The started intent is kept so the edit result can be handed back to the detail with the
        // matching request.
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        EditExpenseActivity edit = Robolectric.buildActivity(EditExpenseActivity.class, editIntent).setup().get();
        idle();
        assertEquals("60", ((EditText) edit.findViewById(R.id.value_total)).getText().toString());
        ((EditText) edit.findViewById(R.id.value_total)).setText("120");
        edit.findViewById(R.id.create).performClick();
        idle();
        // Robolectric does not return results between activities, so the edit's result is
        // delivered to the detail by hand.
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        idle();
        assertEquals("Luis pagó 120€", text(detail, R.id.value_total));
        assertEquals("Cada miembro de la familia debe 40€", text(detail, R.id.value_each_part));
        // Cena's old split (payer +40, others -20) is undone and the new one applied (part 40,
        // payer +80, others -40): 30 + 20 - 40 = 10, 0 - 40 + 80 = 40, -30 + 20 - 40 = -50.
        assertEquals(Arrays.asList("Yo:Te deben 10€", "Luis:Le deben 40€", "Eva:Debe 50€"), balanceScreen(expenses));

        // Delete Cena after the confirmation: balances are as before it.
        detail.findViewById(R.id.fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(detail.isFinishing());
        backTo(controller, detail);
        assertEquals(Arrays.asList("Luz", "Gasolina"), rows(expenses));
        assertEquals("Te deben 50€", text(expenses, R.id.balance));
        // Undoing the 120 split: 10 + 40 = 50, 40 - 80 = -40, -50 + 40 = -10.
        assertEquals(Arrays.asList("Yo:Te deben 50€", "Luis:Debe 40€", "Eva:Debe 10€"), balanceScreen(expenses));

        // Settle the accounts from the menu.
        expenses.onOptionsItemSelected(new RoboMenuItem(R.id.action_clean));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Settling from the menu brings every member to zero.
        assertEquals("Cuentas saldadas", text(expenses, R.id.balance));
        assertEquals(Arrays.asList("Yo:Cuentas saldadas", "Luis:Cuentas saldadas", "Eva:Cuentas saldadas"), balanceScreen(expenses));
    }

    @Test
    public void balancesFollowTheSplitOnCreateEditAndRemove() {
        AppTestSupport.family("Cuentas" + AppTestSupport.email("f"), "Ana", "Luis", "Eva");
        ExpensesRepository repository = ExpensesRepository.getInstance();

        // Paid by me ("Yo"): +60 for me, -30 for each other; the stored payer name is my own.
        save("Compra", 90, "Yo");
        // 90 / 3 = 30: the payer gains 60, the two others lose 30.
        assertEquals(balances(60, -30, -30), balances());
        assertEquals("Ana", pending().get(0).getUserName());

        // 100 over three is 33 each: the payer gets the other two parts.
        save("Regalo", 100, "Luis");
        // 100 / 3 = 33 drops the remainder; the payer gains 100 - 33 = 67 and the others lose 33:
        // 60 - 33 = 27, -30 + 67 = 37, -30 - 33 = -63.
        assertEquals(balances(27, 37, -63), balances());

        // Editing moves the old split back and applies the new one, here with another payer.
        Expense old = pending().get(0);
        Expense edited = new Expense(null, "Compra", old.getDate(), 20, 60, member("Eva").getUserID(), "Eva", ExpenseType.FOOD, false);
        repository.editExpense(edited, old, new ArrayList<>(members().values()), null);
        idle();
        // Undoing 90 by "Yo" (27 - 60, 37 + 30, -63 + 30) and applying 60 with part 20 paid by the
        // third member (-20, -20, +40) gives -53, 47, 7.
        assertEquals(balances(-53, 47, 7), balances());
        assertEquals("Eva", pending().get(0).getUserName());

        // Removing undoes exactly what the expense did.
        repository.removeExpense(pending().get(1), null);
        // pending().get(1) is the 100 expense: undoing it gives -53 + 33 = -20, 47 - 67 = -20, 7 +
        // 33 = 40.
        idle();
        assertEquals(balances(-20, -20, 40), balances());
        repository.removeExpense(pending().get(0), null);
        idle();
        // Removing the last expense returns every balance to zero.
        assertEquals(balances(0, 0, 0), balances());
        assertTrue(pending().isEmpty());
    }

    @Test
    public void archivedExpensesAreLeftOutOfThePendingListOnly() {
        AppTestSupport.family("Archivo" + AppTestSupport.email("f"), "Ana", "Luis", "Eva");
        ExpensesRepository repository = ExpensesRepository.getInstance();
        save("Agua", 30, "Luis");
        save("Cine", 60, "Yo");
        Map<String, Integer> before = balances();

        // Index 0 is the first expense saved; the pending list keeps the saving order.
        repository.archiveExpense(pending().get(0), null);
        idle();
        assertEquals(Arrays.asList("Cine"), names(pending()));
        List<Expense> all = all();
        assertEquals(Arrays.asList("Agua", "Cine"), names(all));
        assertTrue(all.get(0).getIsArchived());
        assertFalse(all.get(1).getIsArchived());
        // Archiving leaves the balances as they were.
        assertEquals(before, balances());

        repository.unArchiveExpense(all.get(0), null);
        idle();
        // Unarchiving puts the expense back in the pending list in its old place.
        assertEquals(Arrays.asList("Agua", "Cine"), names(pending()));
    }

    @Test
    public void anEditedExpensePaidByMeKeepsMyName() {
        AppTestSupport.family("Pan" + AppTestSupport.email("f"), "Ana", "Luis", "Eva");
        save("Pan", 30, "Yo");
        ExpenseDetailActivity detail = Robolectric.buildActivity(ExpenseDetailActivity.class,
                new Intent().putExtra("EXPENSE_ID", pending().get(0).getUid())).setup().get();
        idle();
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        EditExpenseActivity edit = Robolectric.buildActivity(EditExpenseActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        idle();
        ((EditText) edit.findViewById(R.id.value_total)).setText("60");
        edit.findViewById(R.id.create).performClick();
        idle();
        assertEquals("Ana", pending().get(0).getUserName());
        // 30 paid by "Yo" (+20, -10, -10) undone and 60 with part 20 applied: +40, -20, -20.
        assertEquals(balances(40, -20, -20), balances());
        // The edit keeps the expense's saved date.
        assertEquals("2024/05/01", pending().get(0).getDate());
    }

    @Test
    public void homeShowsTheNewBalanceWhenShownAgain() {
        AppTestSupport.family("Vuelta" + AppTestSupport.email("f"), "Ana", "Luis", "Eva");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        assertEquals("Cuentas saldadas", text(home.get(), R.id.balance));
        // The home screen is stopped, not destroyed, while the expense is saved.
        home.pause().stop();
        save("Compra", 90, "Yo");
        // Coming back to the foreground reloads the balance.
        home.restart().start().resume();
        idle();
        assertEquals("Te deben 60€", text(home.get(), R.id.balance));
    }

    @Test
    public void expensesOpenAfterARestartAndAMissingOneAnswersFailed() {
        // family returns the members' emails; the first is used to sign in again.
        String email = AppTestSupport.family("Reinicio" + AppTestSupport.email("f"), "Ana", "Luis", "Eva").get(0);
        save("Luz", 90, "Yo");
        String id = pending().get(0).getUid();
        // restart signs in anew with the email, so the data is read back from storage rather than
        // held in memory.
        AppTestSupport.restart(email);
        assertEquals(Arrays.asList("Luz"), rows(AppTestSupport.open(ExpensesActivity.class)));
        AppTestSupport.restart(email);
        ExpenseDetailActivity detail = AppTestSupport.open(ExpenseDetailActivity.class, new Intent().putExtra("EXPENSE_ID", id));
        assertEquals("Pendiente", text(detail, R.id.value_archived));

        // An expense removed meanwhile closes its screens.
        assertTrue(AppTestSupport.open(ExpenseDetailActivity.class, new Intent().putExtra("EXPENSE_ID", "borrado")).isFinishing());
        assertTrue(AppTestSupport.open(EditExpenseActivity.class, new Intent().putExtra("EXPENSE_ID", "borrado")).isFinishing());
    }

    @Test
    public void savingBeforeTheMembersLoadIsIgnoredAndAHugeTotalRefused() {
        AppTestSupport.family("Prisa" + AppTestSupport.email("f"), "Ana", "Luis", "Eva");
        save("Pan", 30, "Luis");
        String id = pending().get(0).getUid();
        // Both screens up but not yet shown: the members and the expense have not arrived.
        ActivityController<CreateExpenseActivity> shown = Robolectric.buildActivity(CreateExpenseActivity.class).create().start().resume();
        // Created, started and resumed but never made visible, so the members and the expense have
        // not loaded when create is clicked.
        CreateExpenseActivity create = shown.get();
        for (Activity screen : Arrays.asList(create, Robolectric.buildActivity(EditExpenseActivity.class,
                new Intent().putExtra("EXPENSE_ID", id)).create().start().resume().get())) {
            ((EditText) screen.findViewById(R.id.value_name)).setText("Fruta");
            ((EditText) screen.findViewById(R.id.value_total)).setText("90");
            screen.findViewById(R.id.create).performClick();
        }
        idle();
        // Neither click saved anything: only the earlier expense is left.
        assertEquals(Arrays.asList("Pan"), names(pending()));
        // 30 paid by the second member: part 10, so +20 for the payer and -10 for each other.
        assertEquals(balances(-10, 20, -10), balances());

        // Once the screen is made visible its members load and a save is attempted for real.
        shown.visible();
        ((EditText) create.findViewById(R.id.value_total)).setText("99999999999999999999");
        create.findViewById(R.id.create).performClick();
        idle();
        // A total beyond the range of long is refused with its own error.
        assertEquals("El coste total del gasto no es válido", ((EditText) create.findViewById(R.id.value_total)).getError());
    }

    // ---- repository helpers ----

    private static void save(String name, long total, String payer) {
        // Reloaded on every save, so the payer's id and every balance are current.
        Map<String, User> members = members();
        User paidBy = members.get(payer);
        // The part is total / members.size() in long division, so 100 over three gives 33.
        Expense expense = new Expense(null, name, "2024/05/01", total / members.size(), total,
                paidBy.getUserID(), paidBy.getName(), ExpenseType.HOME, false);
        // The member list is handed over with the expense; the balance checks show all three
        // balances change.
        ExpensesRepository.getInstance().saveNewExpense(expense, new ArrayList<>(members.values()), null);
        idle();
    }

    /** The family's members by name, the signed-in one as "Yo", with fresh balances. */
    private static Map<String, User> members() {
        Map<String, User> members = new TreeMap<>();
        // The callback fires during the idle below, filling the map keyed by name.
        FamilyRepository.getInstance().getAllFamilyMembers(new OnResultCallback<BaseResponse<List<User>>>() {
            @Override
            public void onSuccess(BaseResponse<List<User>> result) {
                for (User user : result.getResponse()) members.put(user.getName(), user);
            }

            @Override
            public void onFailed(BaseResponse<List<User>> result) {
                // A failed lookup fails the test instead of returning an empty map.
                throw new AssertionError("no members");
            }
        });
        idle();
        // Every test here makes a family of three, so any other count means the members did not
        // load.
        assertEquals(3, members.size());
        return members;
    }

    private static User member(String name) {
        return members().get(name);
    }

    private static Map<String, Integer> balances() {
        Map<String, Integer> balances = new TreeMap<>();
        // Keyed by name in a TreeMap, the same shape balances(me, luis, eva) builds, so the two
        // compare with equals.
        for (User user : members().values()) balances.put(user.getName(), user.getBalance());
        return balances;
    }

    private static Map<String, Integer> balances(int me, int luis, int eva) {
        Map<String, Integer> balances = new TreeMap<>();
        balances.put("Yo", me);
        balances.put("Luis", luis);
        balances.put("Eva", eva);
        return balances;
    }

    private static List<Expense> pending() {
        List<Expense> found = new ArrayList<>();
        // getExpenses leaves archived expenses out; all() below includes them.
        ExpensesRepository.getInstance().getExpenses((BaseResponse<List<Expense>> r) -> found.addAll(r.getResponse()));
        idle();
        return found;
    }

    private static List<Expense> all() {
        List<Expense> found = new ArrayList<>();
        ExpensesRepository.getInstance().getAllExpenses((BaseResponse<List<Expense>> r) -> found.addAll(r.getResponse()));
        idle();
        return found;
    }

    private static List<String> names(List<Expense> expenses) {
        List<String> names = new ArrayList<>();
        for (Expense expense : expenses) names.add(expense.getName());
        return names;
    }

    // ---- screen helpers ----

    private static CreateExpenseActivity openCreate(ExpensesActivity expenses) {
        expenses.findViewById(R.id.fab).performClick();
        CreateExpenseActivity create = Robolectric.buildActivity(CreateExpenseActivity.class,
                shadowOf(expenses).getNextStartedActivity()).setup().get();
        idle();
        return create;
    }

    private static void create(ExpensesActivity expenses, String name, String total, String payer, String type) {
        CreateExpenseActivity create = openCreate(expenses);
        ((EditText) create.findViewById(R.id.value_name)).setText(name);
        ((EditText) create.findViewById(R.id.value_total)).setText(total);
        // Options are matched by their shown label, not by position.
        choose(create.findViewById(R.id.sp_types_payer), payer);
        choose(create.findViewById(R.id.sp_types), type);
        create.findViewById(R.id.create).performClick();
        idle();
        // Delivers the create screen's result to the list as if it had finished on top of it.
        shadowOf(expenses).receiveResult(create.getIntent(), shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        idle();
    }

    private static void choose(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh view for each option.
            View item = spinner.getAdapter().getView(i, null, spinner);
            if (label.equals(text(item, R.id.tv_type))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        // A label with no matching option fails the test here.
        throw new AssertionError("no spinner entry " + label);
    }

    /** Opens a row's detail while the list screen is paused, as when the user taps it. */
    private static ExpenseDetailActivity openDetail(ActivityController<ExpensesActivity> controller, int position) {
        row(controller.get(), position).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(intent.hasExtra("EXPENSE_ID"));
        // The list is paused after the tap, as a screen opening on top would do, so its later
        // resume reloads.
        controller.pause();
        ExpenseDetailActivity detail = Robolectric.buildActivity(ExpenseDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    private static void backTo(ActivityController<ExpensesActivity> controller, Activity from) {
        // Finishing the screen on top and resuming the list stands for pressing back.
        from.finish();
        controller.resume();
        idle();
    }

    /** BalanceActivity reached from the balance text: "name:balance text" per member. */
    private static List<String> balanceScreen(ExpensesActivity expenses) {
        expenses.findViewById(R.id.balance).performClick();
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class,
                shadowOf(expenses).getNextStartedActivity()).setup().get();
        idle();
        // findViewHolderForAdapterPosition returns null for rows not laid out, so layout runs
        // first.
        layout(balance);
        RecyclerView list = balance.findViewById(R.id.rw_balance_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each row becomes "name:balance text", for example "Yo:Te deben 30€".
            rows.add(text(row, R.id.item_text) + ":" + text(row, R.id.item_subtitle));
        }
        return rows;
    }
}
