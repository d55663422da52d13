/*
 * Robolectric tests that drive the login, register, profile, invite and family-setup screens, then
 * read the stored user and family records back to check each outcome. Each test makes its own
 * accounts, and family names come from freshFamily, so a lookup by name does not find records left
 * by another test. Screen steps and repository calls are followed by idle(), either directly or
 * inside the AccountScreens helpers, so callbacks run before the assertions that depend on them.
 */
package com.torvivex.sophie.homies.accounts;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.design.widget.TextInputEditText;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.torvivex.sophie.homies.AppTestSupport;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.helpers.ImageHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Family;
import com.torvivex.sophie.homies.services.FamilyRepository;
import com.torvivex.sophie.homies.ui.screens.home_private.HomeActivity;
import com.torvivex.sophie.homies.ui.screens.login.LoginActivity;
import com.torvivex.sophie.homies.ui.screens.profile.EditProfile;
import com.torvivex.sophie.homies.ui.screens.profile.ProfileActivity;
import com.torvivex.sophie.homies.ui.screens.register.FamilyCreatedActivity;
import com.torvivex.sophie.homies.ui.screens.register.InviteActivity;
import com.torvivex.sophie.homies.ui.screens.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks and error paths the accounts jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void loginWithOneEmptyFieldMarksBothAndSendsNothing() {
        String known = email("Lola");
        AppTestSupport.signUp(known, "Lola", 3);
        AppTestSupport.signOut();
        LoginActivity login = open(LoginActivity.class);
        // Each pair leaves one field empty, first the password and then the e-mail, yet both
        // fields must get an error, the progress bar must stay hidden and nobody may be signed in.
        for (String[] fields : new String[][]{{known, ""}, {"", AppTestSupport.PASSWORD}}) {
            type(login, R.id.email, fields[0]);
            type(login, R.id.pass, fields[1]);
            click(login, R.id.bt_check_login);
            assertEquals("Email inválido", String.valueOf(((TextInputEditText) login.findViewById(R.id.email)).getError()));
            assertEquals("Password inválida", String.valueOf(((TextInputEditText) login.findViewById(R.id.pass)).getError()));
            assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
        }
        // Neither attempt may have started another screen.
        assertNull(nextScreen(login));
    }

    @Test
    public void avatarArrowsStopAtOneAndTwelve() {
        AppTestSupport.signOut();
        RegisterActivity register = open(RegisterActivity.class);
        View left = register.findViewById(R.id.iv_left_arrow);
        View right = register.findViewById(R.id.iv_right_arrow);
        // Four left clicks must land on avatar 1 and hide the left arrow.
        for (int i = 0; i < 4; i++) click(register, R.id.iv_left_arrow);
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(R.drawable.im_profile_1, imageOf(register.findViewById(R.id.iv_profile)));
        // From avatar 1, eleven right clicks reach avatar 12 (1 + 11), where the right arrow hides
        // and the left one shows again.
        for (int i = 0; i < 11; i++) click(register, R.id.iv_right_arrow);
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        type(register, R.id.name, "Mario");
        type(register, R.id.email, email("Mario"));
        type(register, R.id.pass, "clave123");
        click(register, R.id.bt_next_form);
        // Registering stores the avatar number on screen, here 12.
        assertEquals(12, storedUser(currentUid()).getDefaultImg());

        // Second part: the second member of a new family edits her avatar from the profile.
        AppTestSupport.signIn(AppTestSupport.family(freshFamily("Kilo"), "Nuria", "Olga").get(1));
        ProfileActivity profile = open(ProfileActivity.class);
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // The editor is opened with the intent the profile asked to start for a result, so it gets
        // the profile's own extras.
        EditProfile editor = open(EditProfile.class, shadowOf(profile).getNextStartedActivityForResult().intent);
        click(editor, R.id.iv_left_arrow);
        assertEquals(View.GONE, editor.findViewById(R.id.iv_left_arrow).getVisibility());
        // Confirming saves the avatar; the idle lets the write finish before it is read back as 1.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_confirm));
        idle();
        assertEquals(1, storedUser(currentUid()).getDefaultImg());

        // Opened at the first or the last avatar, that side's arrow is hidden from the start.
        for (int img : new int[]{1, 12}) {
            editor = open(EditProfile.class, new Intent().putExtra("USER_NAME", "Olga").putExtra("USER_IMG", img));
            // For 1 the left arrow is checked, for 12 the right one.
            assertEquals(View.GONE, editor.findViewById(img == 1 ? R.id.iv_left_arrow : R.id.iv_right_arrow).getVisibility());
        }
    }

    @Test
    public void profileEditIsIgnoredUntilTheUserHasLoaded() {
        String pepa = AppTestSupport.family(freshFamily("Mike"), "Pepa", "Rosa").get(0);
        // As when the app comes back signed in: nothing is loaded yet.
        AppTestSupport.signOut();
        // Signing in straight through FirebaseAuth skips the login screen and its loading of the
        // user.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(pepa, AppTestSupport.PASSWORD);
        idle();
        // Up but not yet shown: what it asked for has not arrived.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).create().start().resume().get();
        // An edit chosen before the profile's read arrives must start nothing.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        assertNull(nextScreen(profile));
        // Once the read is delivered the name shows, so the ignored edit was not caused by a
        // failed load.
        idle();
        assertEquals("Pepa", text(profile, R.id.tv_name));
    }

    @Test
    public void inviteRefusesOwnAndEmptyEmailsAndSendsNothingWithoutChips() {
        String me = email("Quique");
        AppTestSupport.signUp(me, "Quique", 5);
        // Creates a family whose only member is the current user, with a null invited list, so the
        // invite screen has a family to send to.
        FamilyRepository.getInstance().saveNewFamily(new Family(freshFamily("Lima"),
                new ArrayList<>(Collections.singletonList(currentUid())), null), null);
        idle();
        InviteActivity invite = open(InviteActivity.class);
        TagContainerLayout tags = invite.findViewById(R.id.tags);

        type(invite, R.id.invite_email, me);
        // Inviting one's own e-mail must raise the refusal alert.
        clickText(invite, "Añadir");
        Dialog refused = latestDialog();
        assertEquals("¡No puede ser!", alertTitle());
        type(invite, R.id.invite_email, "");
        clickText(invite, "Añadir");
        // The dialog is compared by identity: the same instance means no new alert was shown for
        // the empty input.
        assertSame("empty input is refused without an alert", refused, latestDialog());
        assertTrue(tags.getTags().isEmpty());

        // With no chips added, sending must show no dialog, keep the progress bar hidden and open
        // no screen.
        clickText(invite, "Enviar invitaciones");
        assertSame(refused, latestDialog());
        assertEquals(View.GONE, invite.findViewById(R.id.progressBar).getVisibility());
        assertNull(nextScreen(invite));
    }

    @Test
    public void invitingFromTheProfileKeepsEarlierInvitations() {
        String name = freshFamily("Mike");
        String raul = AppTestSupport.family(name, "Raul").get(0);
        String first = email("Sonia");
        String second = email("Tomas");
        // The first invitation is written before the profile screen is used, so the screen's send
        // must add to it.
        invite(first);
        AppTestSupport.signIn(raul);

        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.fab);
        InviteActivity invite = follow(profile, InviteActivity.class);
        type(invite, R.id.invite_email, second);
        clickText(invite, "Añadir");
        clickText(invite, "Enviar invitaciones");
        pressOk(latestDialog());
        follow(invite, HomeActivity.class);

        // The list must hold both e-mails in order, showing the second was appended rather than
        // replacing the first.
        assertEquals(Arrays.asList(first, second), storedFamily(name).getInvited());
    }

    @Test
    public void joiningIsRefusedWithoutAnInvitation() {
        String name = freshFamily("November");
        AppTestSupport.family(name, "Ursula");
        // Victor is invited to the family; Walter, signed up next, is not.
        invite(email("Victor"));
        String uninvited = email("Walter");
        AppTestSupport.signUp(uninvited, "Walter", 8);

        FamilyCreatedActivity setup = open(FamilyCreatedActivity.class);
        click(setup, R.id.bt_add_to_family);
        // A name no family uses and the real family's name must both give the same not-found
        // alert, because Walter has no invitation.
        for (String typed : Arrays.asList(freshFamily("Nadie"), name)) {
            type(setup, R.id.family_name, typed);
            clickText(setup, "Unirme");
            assertEquals("¡No hemos encontrado la familia!", alertTitle());
            assertEquals(View.GONE, setup.findViewById(R.id.progressBar).getVisibility());
        }
        assertNull(nextScreen(setup));
        // A refused join must leave the user without a family and out of the family's members.
        assertNull(storedUser(currentUid()).getFamily());
        assertFalse(storedFamily(name).getMembers().contains(currentUid()));
    }

    @Test
    public void joiningPicksTheNamesakeFamilyThatInvited() {
        String name = freshFamily("Oscar");
        // Three families share one name; only Zoe's, the second, invites Yolanda.
        AppTestSupport.family(name, "Xavi");
        String yolanda = email("Yolanda");
        AppTestSupport.family(name, "Zoe");
        invite(yolanda);
        // The inviting family's id is read while Zoe is still signed in.
        String inviting = storedUser(currentUid()).getFamily();
        // Alba's family is made after the invitation, so the inviting family is neither the first
        // nor the last with that name.
        AppTestSupport.family(name, "Alba");
        AppTestSupport.signUp(yolanda, "Yolanda", 9);

        FamilyCreatedActivity setup = open(FamilyCreatedActivity.class);
        click(setup, R.id.bt_add_to_family);
        type(setup, R.id.family_name, name);
        clickText(setup, "Unirme");
        follow(setup, HomeActivity.class);

        // The join must pick the family that invited her, and she must be its second member, with
        // her invitation removed.
        assertEquals(inviting, storedUser(currentUid()).getFamily());
        // Read by id, since storedFamily would return only the last family with this name.
        Family joined = storedFamilyById(inviting);
        assertEquals(2, joined.getMembers().size());
        assertTrue(joined.getMembers().contains(currentUid()));
        assertFalse(joined.getInvited().contains(yolanda));
    }

    @Test
    public void invitationsGoToTheFamilyGivenAndRemovingAnAbsentOneAnswers() {
        AppTestSupport.family(freshFamily("Uno"), "Carlos");
        // Carlos's family id is kept, then Diana signs in and Eva is invited to Diana's family.
        String other = storedUser(currentUid()).getFamily();
        AppTestSupport.family(freshFamily("Dos"), "Diana");
        invite(email("Eva"));
        String bea = email("Bea");
        FamilyRepository.getInstance().addInvitationsToFamily(new ArrayList<>(Collections.singletonList(bea)), other, null);
        idle();
        // Only Bea is in Carlos's list: invitations go to the family id given, not to the
        // signed-in user's family.
        assertEquals(Collections.singletonList(bea), storedFamilyById(other).getInvited());

        List<BaseResponse.Status> answers = new ArrayList<>();
        // Removing an e-mail that was never invited must still answer exactly once with
        // OK_NO_ERRORS and leave the list unchanged.
        FamilyRepository.getInstance().removeInvitationToFamily(email("Nadie"), other, AppTestSupport.statuses(answers));
        idle();
        assertEquals(Collections.singletonList(BaseResponse.Status.OK_NO_ERRORS), answers);
        assertEquals(Collections.singletonList(bea), storedFamilyById(other).getInvited());
    }

    @Test
    public void profileListsTheMembersWhenOneHasNoUserRecord() {
        AppTestSupport.family(freshFamily("Kilo"), "Lara", "Mario");
        // Adds to the signed-in user's family a member id that has no record under users.
        FamilyRepository.getInstance().getFamilyUid(uid -> FamilyRepository.getInstance()
                .addUserToFamily("sin-ficha", uid.getResponse(), null));
        idle();
        ProfileActivity profile = open(ProfileActivity.class);
        // The profile must still list "Yo" and "Mario" despite the member without a record.
        assertTrue(texts(profile.getWindow().getDecorView()).containsAll(Arrays.asList("Yo", "Mario")));
    }

    @Test
    public void loginWithoutAFamilyLeadsBackToFamilySetup() {
        String nora = email("Nora");
        AppTestSupport.signUp(nora, "Nora", 5);
        // Backing out of family setup signs the new user out.
        open(FamilyCreatedActivity.class).onBackPressed();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.email, nora);
        type(login, R.id.pass, AppTestSupport.PASSWORD);
        click(login, R.id.bt_check_login);
        // Home, reached from login, must finish itself and start family setup as its only next
        // screen, since this user has no family.
        HomeActivity home = follow(login, HomeActivity.class);
        assertTrue(home.isFinishing());
        assertEquals(FamilyCreatedActivity.class.getName(), nextScreen(home));
        assertNull(nextScreen(home));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyAvatarShowsOnTheDrawerHeaderAndOnWhite() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Set<Integer> colours = new HashSet<>();
        for (int number = ImageHelper.MIN_DEFAULT_IMAGE; number <= ImageHelper.MAX_DEFAULT_IMAGE; number++) {
            Bitmap avatar = BitmapFactory.decodeResource(resources, ImageHelper.getImageFromNumber(number));
            // The centre pixel of each avatar is taken as its colour.
            colours.add(avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
        }
        // Twelve distinct colours means every avatar's centre differs; none may match the primary
        // colour or white.
        assertEquals(12, colours.size());
        assertFalse(colours.contains(resources.getColor(R.color.colorPrimary, null)));
        assertFalse(colours.contains(Color.WHITE));
    }
}
