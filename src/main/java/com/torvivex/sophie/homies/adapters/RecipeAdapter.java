/*
 * Shows recipes with name, creation date and a favorite toggle; tapping a row opens
 * RecipeDetailActivity with the whole Recipe as an extra. The toggle asks RecipeRepository to mark
 * or unmark the recipe. Only an OK_NO_ERRORS response changes the model and the icon. The favorite
 * view's tag holds the bound recipe, so callbacks can tell whether the row still shows that
 * recipe.
 */
package com.torvivex.sophie.homies.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.viewholders.ItemRecipeViewHolder;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Recipe;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.RecipeRepository;
import com.torvivex.sophie.homies.ui.screens.recipes.RecipeDetailActivity;

import java.util.List;

public class RecipeAdapter extends BaseAdapter<Recipe, ItemRecipeViewHolder> {

    private Context context;
    private ItemRecipeViewHolder itemRecipeViewHolder;

    public RecipeAdapter(List<Recipe> list){
        super(list);
    }

    @Override
    public ItemRecipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_recipe, parent, false);
        itemRecipeViewHolder = new ItemRecipeViewHolder(view);
        return itemRecipeViewHolder;

    }

    @Override
    public void onBindViewHolder(final ItemRecipeViewHolder holder, int position) {
        final Recipe item = getList().get(position);
        holder.text.setText(item.getName());
        final String creationDate = "Creada el " + item.getCreationDate();
        holder.date.setText(creationDate);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RecipeDetailActivity.class);
                // Putting the Recipe in an intent requires it to be Serializable or Parcelable.
                intent.putExtra("RECIPE", item);
                context.startActivity(intent);
            }
        });

        // The icon is set from the model on every bind, so a recycled row shows this recipe's
        // state.
        adaptViewToFavorite(item.getFavorite(), holder);
        // The tag is the identity key tested in the callbacks below; binding another recipe to
        // this holder replaces it.
        holder.favorite.setTag(item);

        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model and icon change only on a stored write. If the request fails the row
                // stays as it was, and no failure handler is given.
                if (item.getFavorite()){
                    // A favorite is unmarked here; the else branch marks a non-favorite, with the
                    // same status check and tag test.
                    RecipeRepository.getInstance().markRecipeAsNotFavorite(item, new OnSuccessCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse result) {
                            // Any status other than OK_NO_ERRORS leaves both model and icon
                            // untouched, so the next tap retries the same direction.
                            if (result.getStatus() != BaseResponse.Status.OK_NO_ERRORS) return;
                            item.setFavorite(false);
                            // Updates the holder captured at bind time only while it still shows
                            // this recipe; a recycled row is rebound from the model instead.
                            if (holder.favorite.getTag() == item) adaptViewToFavorite(item.getFavorite(), holder);
                        }
                    });
                } else {
                    RecipeRepository.getInstance().markRecipeAsFavorite(item, new OnSuccessCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse result) {
                            if (result.getStatus() != BaseResponse.Status.OK_NO_ERRORS) return;
                            item.setFavorite(true);
                            // Same guard as above: a holder rebound to another recipe keeps that
                            // recipe's icon.
                            if (holder.favorite.getTag() == item) adaptViewToFavorite(item.getFavorite(), holder);
                        }
                    });
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    /**
     * Resolves drawables through the context cached in onCreateViewHolder, so it must only run
     * after a holder has been created.
     */
    private void adaptViewToFavorite(boolean isFavorite, ItemRecipeViewHolder holder){
        if (isFavorite){
            holder.favorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_favorite));
        } else {
            holder.favorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_not_favorite));
        }
    }

}
