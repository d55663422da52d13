/*
 * Robolectric tests that drive the recipe screens and RecipeRepository for a family set up by
 * AppTestSupport.family. Screens are chained by hand: a click on one activity queues an Intent,
 * the test takes it from that activity's shadow and builds the next activity with it. Results of
 * the create and edit screens are handed back with receiveResult. The tests call idle() after each
 * action and before any check that depends on it. The private helpers recipes and names read the
 * repository directly, so stored state can be checked beside what the list shows.
 */
package com.torvivex.sophie.homies.recipes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

import com.torvivex.sophie.homies.AppTestSupport;
import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Recipe;
import com.torvivex.sophie.homies.services.RecipeRepository;
import com.torvivex.sophie.homies.ui.screens.recipes.CreateRecipeActivity;
import com.torvivex.sophie.homies.ui.screens.recipes.EditRecipeActivity;
import com.torvivex.sophie.homies.ui.screens.recipes.RecipeCatalogActivity;
import com.torvivex.sophie.homies.ui.screens.recipes.RecipeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.torvivex.sophie.homies.AppTestSupport.idle;
import static com.torvivex.sophie.homies.AppTestSupport.imageOf;
import static com.torvivex.sophie.homies.AppTestSupport.layout;
import static com.torvivex.sophie.homies.AppTestSupport.row;
import static com.torvivex.sophie.homies.AppTestSupport.rows;
import static com.torvivex.sophie.homies.AppTestSupport.swipeCallback;
import static com.torvivex.sophie.homies.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GUIDE job 12: the recipe catalog, create, detail (favourite), edit and swipe to delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecipesTest {

    @Test
    public void recipeJobFromTheScreens() throws Exception {
        // The family name joins a fixed prefix with AppTestSupport.email("f"). The three members
        // give the screens below a signed-in family to work on.
        AppTestSupport.family("Recetas" + AppTestSupport.email("f"), "Ana", "Luis", "Eva");
        // setup() runs the catalog through its lifecycle so its list and menu handlers exist
        // before any click.
        RecipeCatalogActivity catalog = Robolectric.buildActivity(RecipeCatalogActivity.class).setup().get();
        idle();

        // An empty name is refused and nothing is saved.
        CreateRecipeActivity empty = openCreate(catalog);
        // The name field is left blank, so the create button must reject the form.
        empty.findViewById(R.id.create).performClick();
        idle();
        assertEquals("El nombre es obligatorio", ((EditText) empty.findViewById(R.id.value_name)).getError());
        // A screen that is not finishing has not completed a save.
        assertFalse(empty.isFinishing());

        // Insertion order matters: every rows() check below expects the catalog to list recipes in
        // the order they were created.
        create(catalog, "Tortilla", "Huevos, patatas", "Freír y cuajar");
        create(catalog, "Gazpacho", "Tomate, pepino", "Triturar");
        create(catalog, "Paella", "Arroz, pollo", "Cocer");
        assertEquals(Arrays.asList("Tortilla", "Gazpacho", "Paella"), rows(catalog));

        // Open Gazpacho and mark it favourite: the FAB turns, the catalog's star follows.
        RecipeDetailActivity detail = openDetail(catalog, 1);
        // Position 1 opened Gazpacho, so its ingredients appear in the detail.
        assertEquals("Tomate, pepino", text(detail, R.id.value_ingredients));
        FloatingActionButton fab = detail.findViewById(R.id.fab);
        // Before the click, the FAB shows the not-favourite icon. The click must swap it.
        assertEquals(R.drawable.ic_not_favorite, imageOf(fab));
        fab.performClick();
        idle();
        assertEquals(R.drawable.ic_favorite, imageOf(fab));
        // The favourite was set from a different activity, so the catalog is re-queried through
        // its menu before its star is read.
        catalog.onOptionsItemSelected(new RoboMenuItem(R.id.action_all));
        idle();
        // Row 1 (Gazpacho) now carries the star. Row 0 (Tortilla) does not.
        assertEquals(R.drawable.ic_favorite, imageOf(row(catalog, 1).findViewById(R.id.iv_favorite)));
        assertEquals(R.drawable.ic_not_favorite, imageOf(row(catalog, 0).findViewById(R.id.iv_favorite)));

        // Favourite from the catalog's star too, then show only favourites and all again.
        row(catalog, 0).findViewById(R.id.iv_favorite).performClick();
        idle();
        // The star on the catalog row marks Tortilla as well, so two recipes are favourites.
        assertEquals(R.drawable.ic_favorite, imageOf(row(catalog, 0).findViewById(R.id.iv_favorite)));
        catalog.onOptionsItemSelected(new RoboMenuItem(R.id.action_only_favorite));
        idle();
        // The favourites filter keeps creation order: Tortilla, then Gazpacho. Paella is not
        // marked.
        assertEquals(Arrays.asList("Tortilla", "Gazpacho"), rows(catalog));

        // Unmark Gazpacho in its detail.
        detail = openDetail(catalog, 1);
        ((View) detail.findViewById(R.id.fab)).performClick();
        // The same FAB click on a favourite clears the mark.
        idle();
        assertEquals(R.drawable.ic_not_favorite, imageOf(detail.findViewById(R.id.fab)));
        catalog.onOptionsItemSelected(new RoboMenuItem(R.id.action_only_favorite));
        idle();
        // The filter is applied again to re-query. Only Tortilla is still marked.
        assertEquals(Arrays.asList("Tortilla"), rows(catalog));

        // Edit Paella from its detail; the detail shows the new values.
        catalog.onOptionsItemSelected(new RoboMenuItem(R.id.action_all));
        idle();
        // After the reset to all recipes, position 2 is Paella again.
        detail = openDetail(catalog, 2);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        // getNextStartedActivity pops the queued intent. The same object is kept for receiveResult
        // below.
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        EditRecipeActivity edit = Robolectric.buildActivity(EditRecipeActivity.class, editIntent).setup().get();
        // The edit form opens pre-filled with the recipe's current name.
        assertEquals("Paella", ((EditText) edit.findViewById(R.id.value_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.value_name)).setText("Paella valenciana");
        ((EditText) edit.findViewById(R.id.value_ingredients)).setText("Arroz, pollo, conejo");
        // The edit screen saves through the same R.id.create button as the create screen.
        edit.findViewById(R.id.create).performClick();
        idle();
        // The edit screen's result code and data are handed to the detail, as onActivityResult
        // would get them. The detail is then checked for the new ingredients.
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Arroz, pollo, conejo", text(detail, R.id.value_ingredients));
        catalog.onOptionsItemSelected(new RoboMenuItem(R.id.action_all));
        idle();
        // The renamed recipe keeps its position in the list.
        assertEquals(Arrays.asList("Tortilla", "Gazpacho", "Paella valenciana"), rows(catalog));

        // Swipe Gazpacho away and confirm.
        layout(catalog);
        // layout(catalog) runs just before this. findViewHolderForAdapterPosition can only return
        // a holder for a row that has been laid out.
        RecyclerView list = catalog.findViewById(R.id.rw_list);
        // The ItemTouchHelper callback is called directly with Gazpacho's holder at position 1, in
        // place of a drag gesture. It should then open the confirmation dialog.
        swipeCallback(list).onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both the visible rows and the stored recipes lose Gazpacho, so the delete reaches the
        // repository and not just the adapter.
        assertEquals(Arrays.asList("Tortilla", "Paella valenciana"), rows(catalog));
        assertEquals(Arrays.asList("Tortilla", "Paella valenciana"), names(false));
    }

    @Test
    public void onlyFavouritesAreListedAsTheyAreMarkedAndUnmarked() {
        // A separate family keeps this test's recipes apart from the other tests.
        AppTestSupport.family("Favoritas" + AppTestSupport.email("f"), "Ana", "Luis", "Eva");
        RecipeRepository repository = RecipeRepository.getInstance();
        for (String name : Arrays.asList("Lentejas", "Cocido", "Flan")) {
            // Each recipe is saved with its favourite flag false and no callback, so none start as
            // favourites.
            repository.saveNewRecipe(new Recipe(null, name, "2024/05/01", "", "", false), null);
        }
        idle();
        // Three recipes are saved and none are marked, so the favourites query returns an empty
        // list.
        assertEquals(new ArrayList<String>(), names(true));

        // A full read returns creation order, so indexes 0 and 2 are Lentejas and Flan.
        List<Recipe> all = recipes(false);
        repository.markRecipeAsFavorite(all.get(0), null);
        repository.markRecipeAsFavorite(all.get(2), null);
        idle();
        // Only the two marked recipes come back, still in creation order.
        assertEquals(Arrays.asList("Lentejas", "Flan"), names(true));

        repository.markRecipeAsNotFavorite(all.get(0), null);
        idle();
        // Unmarking Lentejas leaves Flan as the only favourite.
        assertEquals(Arrays.asList("Flan"), names(true));
        List<Recipe> after = recipes(false);
        // Unmarking removes a recipe from the favourites only. The full list still has all three.
        assertEquals(Arrays.asList("Lentejas", "Cocido", "Flan"), names(false));
        assertFalse(after.get(0).getFavorite());
        // The flags are read from a fresh query, not from the objects passed to the mark calls.
        assertTrue(after.get(2).getFavorite());
    }

    @Test
    public void editingAFavouriteKeepsItAmongTheFavourites() {
        AppTestSupport.family("Lentejas" + AppTestSupport.email("f"), "Ana", "Luis");
        // The recipe is stored before the catalog is built, so the catalog lists it at position 0.
        RecipeRepository.getInstance().saveNewRecipe(new Recipe(null, "Lentejas", "2024/05/01", "Lentejas", "Cocer", false), null);
        idle();
        RecipeCatalogActivity catalog = Robolectric.buildActivity(RecipeCatalogActivity.class).setup().get();
        idle();
        RecipeDetailActivity detail = openDetail(catalog, 0);
        // The FAB click marks the recipe as favourite before it is edited.
        detail.findViewById(R.id.fab).performClick();
        idle();

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        EditRecipeActivity edit = Robolectric.buildActivity(EditRecipeActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.value_description)).setText("Cocer una hora");
        // No result is passed back to the detail here. Only the repository is checked.
        edit.findViewById(R.id.create).performClick();
        idle();
        // The edited recipe is still returned by the favourites query, so saving an edit keeps the
        // favourite flag.
        assertEquals(Arrays.asList("Lentejas"), names(true));
        assertEquals("Cocer una hora", recipes(true).get(0).getDescription());
        // The creation date passed to the first save survives the edit unchanged.
        assertEquals("2024/05/01", recipes(true).get(0).getCreationDate());
    }

    @Test
    public void theCatalogOpensAfterARestart() {
        // The first element returned by family is later passed to restart to sign the same member
        // back in.
        String email = AppTestSupport.family("Reinicio" + AppTestSupport.email("f"), "Ana", "Luis").get(0);
        RecipeRepository.getInstance().saveNewRecipe(new Recipe(null, "Gazpacho", "2024/05/01", "Tomate", "Triturar", false), null);
        idle();
        AppTestSupport.restart(email);
        // The catalog is opened after the restart and still lists the recipe saved before it.
        assertEquals(Arrays.asList("Gazpacho"), rows(AppTestSupport.open(RecipeCatalogActivity.class)));
    }

    /**
     * Collects the repository's list through a callback. idle() runs before the list is returned,
     * and if the callback has not run by then the list comes back empty.
     */
    private static List<Recipe> recipes(boolean onlyFavourites) {
        List<Recipe> found = new ArrayList<>();
        if (onlyFavourites) {
            // The flag selects between the favourites query and the full query. Both feed the same
            // list.
            RecipeRepository.getInstance().getOnlyFavoriteRecipes((BaseResponse<List<Recipe>> r) -> found.addAll(r.getResponse()));
        } else {
            RecipeRepository.getInstance().getRecipes((BaseResponse<List<Recipe>> r) -> found.addAll(r.getResponse()));
        }
        idle();
        return found;
    }

    /**
     * Maps the repository's recipes to their names, keeping the order the repository returns.
     */
    private static List<String> names(boolean onlyFavourites) {
        List<String> names = new ArrayList<>();
        for (Recipe recipe : recipes(onlyFavourites)) names.add(recipe.getName());
        return names;
    }

    /**
     * Clicks the catalog's FAB, pops the intent it queued, and builds the create screen from that
     * intent with a full setup.
     */
    private static CreateRecipeActivity openCreate(RecipeCatalogActivity catalog) {
        catalog.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        return Robolectric.buildActivity(CreateRecipeActivity.class, intent).setup().get();
    }

    private static void create(RecipeCatalogActivity catalog, String name, String ingredients, String description) {
        CreateRecipeActivity create = openCreate(catalog);
        // The create screen's intent is kept so its result can be delivered back to the catalog
        // against it.
        Intent intent = create.getIntent();
        ((EditText) create.findViewById(R.id.value_name)).setText(name);
        ((EditText) create.findViewById(R.id.value_ingredients)).setText(ingredients);
        ((EditText) create.findViewById(R.id.value_description)).setText(description);
        create.findViewById(R.id.create).performClick();
        idle();
        // The catalog receives the create screen's result code and data. The following idle() lets
        // it refresh before the next create or the next rows() check.
        shadowOf(catalog).receiveResult(intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        idle();
    }

    private static RecipeDetailActivity openDetail(RecipeCatalogActivity catalog, int position) {
        // Clicking the row's container view is what opens the detail. The row at that adapter
        // position decides which recipe is shown.
        row(catalog, position).findViewById(R.id.container_list).performClick();
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        // The detail is built from the intent the row click queued, and idle() follows before it
        // is returned.
        RecipeDetailActivity detail = Robolectric.buildActivity(RecipeDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }
}
