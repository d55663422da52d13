package com.torvivex.sophie.homies.accounts;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.torvivex.sophie.homies.AppTestSupport;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.ListSummaryAdapter;
import com.torvivex.sophie.homies.components.ListType;
import com.torvivex.sophie.homies.models.Family;
import com.torvivex.sophie.homies.models.User;
import com.torvivex.sophie.homies.models.UserList;
import com.torvivex.sophie.homies.services.ListRepository;
import com.torvivex.sophie.homies.services.UserRepository;
import com.torvivex.sophie.homies.ui.screens.calendar.CalendarActivity;
import com.torvivex.sophie.homies.ui.screens.expenses.ExpensesActivity;
import com.torvivex.sophie.homies.ui.screens.home_private.HomeActivity;
import com.torvivex.sophie.homies.ui.screens.home_public.MainActivity;
import com.torvivex.sophie.homies.ui.screens.lists.ListCatalogActivity;
import com.torvivex.sophie.homies.ui.screens.lists.ListSelectedActivity;
import com.torvivex.sophie.homies.ui.screens.login.LoginActivity;
import com.torvivex.sophie.homies.ui.screens.profile.EditProfile;
import com.torvivex.sophie.homies.ui.screens.profile.ProfileActivity;
import com.torvivex.sophie.homies.ui.screens.recipes.RecipeCatalogActivity;
import com.torvivex.sophie.homies.ui.screens.register.FamilyCreatedActivity;
import com.torvivex.sophie.homies.ui.screens.register.InviteActivity;
import com.torvivex.sophie.homies.ui.screens.register.RegisterActivity;
import com.torvivex.sophie.homies.ui.screens.tasks.TasksActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import co.lujun.androidtagview.TagContainerLayout;

import static com.torvivex.sophie.homies.AppTestSupport.email;
import static com.torvivex.sophie.homies.AppTestSupport.alertTitle;
import static com.torvivex.sophie.homies.AppTestSupport.follow;
import static com.torvivex.sophie.homies.AppTestSupport.idle;
import static com.torvivex.sophie.homies.AppTestSupport.imageOf;
import static com.torvivex.sophie.homies.AppTestSupport.open;
import static com.torvivex.sophie.homies.AppTestSupport.text;
import static com.torvivex.sophie.homies.accounts.AccountScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per accounts job, each run from its screen as a user would. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void startScreenOffersLoginAndSignUpOrGoesHomeWhenSignedIn() {
        // An earlier test may leave someone signed in. Without this, MainActivity would redirect
        // right away.
        AppTestSupport.signOut();
        MainActivity main = open(MainActivity.class);
        assertFalse(main.isFinishing());
        click(main, R.id.bt_go_login);
        // Each click starts one screen, checked in turn: first login, then sign-up.
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
        click(main, R.id.bt_go_register);
        assertEquals(RegisterActivity.class.getName(), nextScreen(main));

        // family() signs Luz up and leaves her signed in, so the second MainActivity takes the
        // redirect branch.
        AppTestSupport.family(freshFamily("Luna"), "Luz");
        MainActivity signedIn = open(MainActivity.class);
        // Finishing, because the signed-in branch calls finish() after starting home.
        assertTrue(signedIn.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextScreen(signedIn));
    }

    @Test
    public void signUpWithAnAvatarLeadsToFamilySetup() {
        String taken = email("Ana");
        // Registers the address and signs out, so the form below hits an e-mail that is already
        // taken.
        AppTestSupport.signUp(taken, "Ana", 1);
        AppTestSupport.signOut();

        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.name, "Marta");
        type(register, R.id.email, taken);
        type(register, R.id.pass, "clave123");
        click(register, R.id.bt_next_form);
        assertEquals("Usuario ya registrado", ShadowToast.getTextOfLatestToast());
        // The duplicate refusal must not leave the form.
        assertNull(nextScreen(register));

        click(register, R.id.iv_right_arrow);
        // A new address for the retry, since the first one is already taken.
        String marta = email("Marta");
        type(register, R.id.email, marta);
        click(register, R.id.bt_next_form);
        assertEquals("Registrado", ShadowToast.getTextOfLatestToast());
        follow(register, FamilyCreatedActivity.class);

        User stored = storedUser(currentUid());
        // The avatar moved to by the arrow click is stored as defaultImg 6.
        assertEquals(Arrays.asList(marta, "Marta", 6),
                Arrays.asList(stored.getEmail(), stored.getName(), stored.getDefaultImg()));
    }

    @Test
    public void loginMarksEmptyFieldsRefusesAWrongPasswordAndGoesHome() {
        // get(0) is Bea's e-mail, the first and only member.
        String bea = AppTestSupport.family(freshFamily("Bravo"), "Bea").get(0);
        AppTestSupport.signOut();

        LoginActivity login = open(LoginActivity.class);
        // With both fields empty, both fields are marked and no request is made.
        click(login, R.id.bt_check_login);
        assertEquals("Email inválido", ((TextInputEditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals("Password inválida", ((TextInputEditText) login.findViewById(R.id.pass)).getError().toString());

        type(login, R.id.email, bea);
        type(login, R.id.pass, "equivocada");
        click(login, R.id.bt_check_login);
        assertEquals("Oh, oh, ha ocurrido un error", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves no session.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The password AppTestSupport used when signing Bea up.
        type(login, R.id.pass, AppTestSupport.PASSWORD);
        click(login, R.id.bt_check_login);
        HomeActivity home = follow(login, HomeActivity.class);
        // Login finishes itself after starting home, so Back does not return to it.
        assertTrue(login.isFinishing());
        assertEquals("Bea", String.valueOf(header(home, R.id.tv_username)));
    }

    @Test
    public void recoveryFromLoginAnswersUnknownAndKnownEmails() {
        String carla = email("Carla");
        AppTestSupport.signUp(carla, "Carla", 2);
        AppTestSupport.signOut();
        LoginActivity login = open(LoginActivity.class);

        // The prefixed address belongs to no user, so recovery fails with an error alert.
        askRecovery(login, "nadie-" + carla);
        assertEquals("Error encontrado", alertTitle());
        askRecovery(login, carla);
        assertEquals("E-email enviado", alertTitle());
    }

    @Test
    public void createdFamilyInvitesChipsAndGoesHome() {
        String dani = email("Dani");
        AppTestSupport.signUp(dani, "Dani", 4);
        String name = freshFamily("Delta");
        String kept = email("Elsa");
        String removed = email("Fede");

        // Dani is signed in but has no family yet, which is the case this setup screen handles.
        FamilyCreatedActivity setup = open(FamilyCreatedActivity.class);
        click(setup, R.id.bt_create_family);
        type(setup, R.id.et_family_name, name);
        click(setup, R.id.bt_next);
        assertEquals("Familia creada", ShadowToast.getTextOfLatestToast());
        InviteActivity invite = follow(setup, InviteActivity.class);

        // The address kept is entered twice. The second attempt raises the duplicate alert, so
        // only two tags remain.
        for (String guest : Arrays.asList(kept, kept, removed)) {
            type(invite, R.id.invite_email, guest);
            clickText(invite, "Añadir");
        }
        assertEquals("¡No puede ser!", alertTitle());
        TagContainerLayout tags = invite.findViewById(R.id.tags);
        assertEquals(Arrays.asList(kept, removed), tags.getTags());
        // Clicking the second tag removes the address that was dropped, leaving only the kept one.
        tags.getChildAt(1).performClick();
        assertEquals(Collections.singletonList(kept), tags.getTags());

        clickText(invite, "Enviar invitaciones");
        assertEquals("¡Invitaciones guardadas!", alertTitle());
        // Confirming the saved dialog is what leads home.
        pressOk(latestDialog());
        follow(invite, HomeActivity.class);

        Family family = storedFamily(name);
        // The creator is the only member. Invitations do not make members.
        assertEquals(Collections.singletonList(currentUid()), family.getMembers());
        assertEquals(Collections.singletonList(kept), family.getInvited());
        assertEquals(family.getFamilyUid(), storedUser(currentUid()).getFamily());
    }

    @Test
    public void invitedUserJoinsTheFamilyByItsName() {
        String name = freshFamily("Eco");
        AppTestSupport.family(name, "Elena");
        String pablo = email("Pablo");
        // Pablo is invited before he exists. signUp then makes him the signed-in user for the
        // setup screen.
        invite(pablo);
        AppTestSupport.signUp(pablo, "Pablo", 6);

        FamilyCreatedActivity setup = open(FamilyCreatedActivity.class);
        click(setup, R.id.bt_add_to_family);
        // A name that matches no family gives the not-found alert.
        type(setup, R.id.family_name, name + "x");
        clickText(setup, "Unirme");
        assertEquals("¡No hemos encontrado la familia!", alertTitle());

        type(setup, R.id.family_name, name);
        clickText(setup, "Unirme");
        assertEquals("Bienvenido", ShadowToast.getTextOfLatestToast());
        follow(setup, HomeActivity.class);

        Family family = storedFamily(name);
        assertTrue(family.getMembers().contains(currentUid()));
        // Joining moves Pablo from invited to members.
        assertFalse(family.getInvited().contains(pablo));
        assertEquals(family.getFamilyUid(), storedUser(currentUid()).getFamily());
    }

    @Test
    public void homeShowsBalanceListSectionsDrawerAndPoints() {
        String name = freshFamily("Foxtrot");
        AppTestSupport.family(name, "Fer", "Gema");
        // Both updates apply to Fer, the signed-in first user. Their null callbacks are run by the
        // idle() below.
        UserRepository.getInstance().updatePoints(15, null);
        UserRepository.getInstance().updateBalance(12, currentUid(), null);
        UserList list = new UserList(null, "Compra", "01/02/2024", ListType.FOOD);
        list.setPendingItems(Arrays.asList("Leche", "Pan"));
        ListRepository.getInstance().saveNewList(list, null);
        idle();

        HomeActivity home = open(HomeActivity.class);
        // A balance of 12 is shown as money owed to the user.
        assertEquals("Te deben 12€", text(home, R.id.balance));
        assertEquals(View.GONE, home.findViewById(R.id.listEmpty).getVisibility());
        RecyclerView summary = home.findViewById(R.id.rw_list);
        // The home summary shows the pending items of the saved list.
        assertEquals(Arrays.asList("Leche", "Pan"), ((ListSummaryAdapter) summary.getAdapter()).getList());
        // The points show up as the title of a toolbar menu item.
        assertEquals("15", ((Toolbar) home.findViewById(R.id.appbar)).getMenu()
                .findItem(R.id.action_points).getTitle().toString());

        click(home, R.id.listSection);
        // The list section opens the list screen, passing the list's name in the NAME extra.
        assertEquals("Compra", shadowOf(home).getNextStartedActivity().getStringExtra("NAME"));
        int[] sections = {R.id.section_economy, R.id.section_calendar, R.id.section_task};
        List<Class<?>> opened = Arrays.asList(ExpensesActivity.class, CalendarActivity.class, TasksActivity.class);
        // Clicks each section in turn and checks the screen it started against the matching class.
        for (int i = 0; i < sections.length; i++) {
            click(home, sections[i]);
            assertEquals(opened.get(i).getName(), nextScreen(home));
        }

        assertEquals("Fer", String.valueOf(header(home, R.id.tv_username)));
        assertEquals(name, String.valueOf(header(home, R.id.tv_family)));
        // family() signed the first user up with image 1, hence im_profile_1.
        assertEquals(R.drawable.im_profile_1, imageOf(headerView(home).findViewById(R.id.profile_image)));
        int[] items = {R.id.menu_calendar, R.id.menu_lists, R.id.menu_tasks, R.id.menu_recipes, R.id.menu_economy};
        opened = Arrays.asList(CalendarActivity.class, ListCatalogActivity.class, TasksActivity.class,
                RecipeCatalogActivity.class, ExpensesActivity.class);
        for (int i = 0; i < items.length; i++) {
            // Goes through the drawer's own item handling, as a tap would.
            drawer(home).getMenu().performIdentifierAction(items[i], 0);
            assertEquals(opened.get(i).getName(), nextScreen(home));
        }
        headerView(home).findViewById(R.id.profile_image).performClick();
        assertEquals(ProfileActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void profileShowsFamilyEditsNameAndAvatarAndInvitesMore() {
        String name = freshFamily("Golf");
        List<String> emails = AppTestSupport.family(name, "Hugo", "Irene");
        String eva = email("Eva");
        invite(eva);
        UserRepository.getInstance().updatePoints(7, null);
        idle();

        ProfileActivity profile = open(ProfileActivity.class);
        List<String> shown = texts(profile.getWindow().getDecorView());
        // Passing shown as the message prints every text found when an entry is missing.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Hugo", emails.get(0), "7",
                "Familia " + name, "Yo", "Irene", " " + eva)));

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // The intent started for the edit result is the one the editor is built from.
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        EditProfile editor = open(EditProfile.class, edit.intent);
        assertEquals("Hugo", text(editor, R.id.name));
        type(editor, R.id.name, "Hugo R.");
        click(editor, R.id.iv_right_arrow);
        // Starting from avatar 1, two arrow clicks lead to im_profile_3, which is asserted below.
        click(editor, R.id.iv_right_arrow);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        idle();
        // The editor's result code and intent are passed to the profile by hand, since the two
        // activities were built separately.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
        assertEquals("Hugo R.", text(profile, R.id.tv_name));
        assertEquals(R.drawable.im_profile_3, imageOf(profile.findViewById(R.id.iv_profile)));

        // A fresh home screen reads the stored profile, so it shows the new name and avatar.
        HomeActivity home = open(HomeActivity.class);
        assertEquals("Hugo R.", String.valueOf(header(home, R.id.tv_username)));
        assertEquals(R.drawable.im_profile_3, imageOf(headerView(home).findViewById(R.id.profile_image)));

        // The profile activity is still live, so its invite button works after the edit.
        click(profile, R.id.fab);
        assertEquals(InviteActivity.class.getName(), nextScreen(profile));
    }

    @Test
    public void signOutFromTheDrawerShowsThePublicScreenAndForgetsTheUser() {
        String kike = AppTestSupport.family(freshFamily("Hotel"), "Kike").get(0);
        // Julia's family is made last and leaves her signed in, so the list below belongs to her
        // family, not Kike's.
        AppTestSupport.family(freshFamily("India"), "Julia");
        UserList list = new UserList(null, "Farmacia", "03/04/2024", ListType.FOOD);
        list.setPendingItems(Collections.singletonList("Tiritas"));
        ListRepository.getInstance().saveNewList(list, null);
        idle();
        HomeActivity home = open(HomeActivity.class);

        drawer(home).getMenu().performIdentifierAction(R.id.menu_sign_out, 0);
        idle();
        // Sign-out ends the session, finishes home and opens the public screen.
        assertTrue(home.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        MainActivity main = follow(home, MainActivity.class);
        assertFalse(main.isFinishing());
        assertTrue(texts(main.getWindow().getDecorView()).contains("Iniciar sesión"));

        AppTestSupport.signIn(kike);
        HomeActivity next = open(HomeActivity.class);
        assertEquals("Kike", String.valueOf(header(next, R.id.tv_username)));
        // Kike's family has no list, so the empty view shows. This proves Julia's list was not
        // carried over.
        assertEquals(View.VISIBLE, next.findViewById(R.id.listEmpty).getVisibility());
    }

    private static void askRecovery(LoginActivity login, String address) {
        click(login, R.id.requestPass);
        // requestPass opens the recovery dialog, and the address is typed into its field.
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_recovery_email)).setText(address);
        pressOk(dialog);
    }

    private static NavigationView drawer(HomeActivity home) {
        return home.findViewById(R.id.navview);
    }

    private static View headerView(HomeActivity home) {
        // Index 0 is the drawer's only header, which holds the name, family and avatar.
        return drawer(home).getHeaderView(0);
    }

    private static CharSequence header(HomeActivity home, int id) {
        return ((android.widget.TextView) headerView(home).findViewById(id)).getText();
    }
}
