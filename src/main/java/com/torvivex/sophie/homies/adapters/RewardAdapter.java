/*
 * Shows a list of rewards, each with its name, point cost and tinted icon, and dims the rows the
 * user can't yet afford using a score given at construction. A tap on an affordable row opens a
 * confirmation dialog. On confirm, the new total is sent through UserRepository.updatePoints. Only
 * an OK status updates the local score and passes the new value, as a string, to the caller's
 * callback. A long press opens EditRewardDialog with the reward's id, name, color and points as
 * string arguments. The context is taken from the parent in onCreateViewHolder, so that must run
 * before any binding or click handler uses it.
 */
package com.torvivex.sophie.homies.adapters;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvivex.sophie.homies.R;
import com.torvivex.sophie.homies.adapters.viewholders.ItemRewardViewHolder;
import com.torvivex.sophie.homies.components.EditRewardDialog;
import com.torvivex.sophie.homies.helpers.BaseConfig;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Reward;
import com.torvivex.sophie.homies.services.OnSuccessCallback;
import com.torvivex.sophie.homies.services.UserRepository;

import java.util.List;

public class RewardAdapter extends BaseAdapter<Reward, ItemRewardViewHolder> {

    /**
     * Set from the parent view group on every onCreateViewHolder; alerts and dialogs use it, and
     * the long press casts it to Activity.
     */
    private Context context;
    private ItemRewardViewHolder itemRewardViewHolder;
    /**
     * Drives both the dimming and the affordability check; it changes only after a successful
     * redemption, and rows already bound keep their alpha until they are bound again.
     */
    private int userScore;
    /**
     * Receives the remaining points as a String after a successful redemption.
     */
    private OnSuccessCallback onPointsUpdated;


    public RewardAdapter(List<Reward> list, int userScore, OnSuccessCallback onPointsUpdated) {
        super(list);
        this.userScore = userScore;
        this.onPointsUpdated = onPointsUpdated;
    }

    @Override
    public ItemRewardViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        context = viewGroup.getContext();
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_reward, viewGroup, false);
        itemRewardViewHolder = new ItemRewardViewHolder(itemView);
        return itemRewardViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemRewardViewHolder holder, int position) {
        final Reward item = getList().get(position);

        holder.name.setText(item.getName());
        // A reward worth 50 shows as "50 puntos".
        String points = String.valueOf(item.getPoints()) + " puntos";
        holder.points.setText(points);
        // Color.parseColor throws IllegalArgumentException when the stored string is not a color
        // it can parse, such as "#FF5722".
        holder.icon.setColorFilter(Color.parseColor(item.getColor()));
        // Both branches set alpha because holders are recycled; without the else, a holder dimmed
        // for a costly reward would stay dimmed when reused for an affordable one.
        if (userScore < item.getPoints()) {
            holder.container.setAlpha(0.7f);
        } else {
            holder.container.setAlpha(1f);
        }
        // The points go in twice: as a string for the edit dialog's bundle and as an int for the
        // score comparison.
        setUpClickListeners(holder, item.getId(), item.getName(), String.valueOf(item.getPoints()), item.getColor(), item.getPoints());
    }

    @Override
    public int getItemCount() {
        return getList().size();
    }

    private void setUpClickListeners(final ItemRewardViewHolder holder, final String rewardId, final String name, final String pointsValue, final String color, final int itemScore) {
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared against userScore at tap time, not bind time, so a redemption made
                // after this row was bound is taken into account.
                if (userScore < itemScore) {
                    BaseConfig.alertView(context, "¡No tienes suficientes puntos!", "No has alcanzado suficientes puntos para canjear esta recompensa. Realiza algunas tareas del hogar para aumentar tu puntuación").show();
                } else {
                    usePoints(itemScore);
                }
            }
        });
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogFragment newFragment = new EditRewardDialog();
                Bundle bundle = new Bundle();
                bundle.putString("ID", rewardId);
                bundle.putString("NAME", name);
                bundle.putString("COLOR", color);
                bundle.putString("POINTS", pointsValue);
                newFragment.setArguments(bundle);
                // The cast requires the context captured in onCreateViewHolder to be an Activity.
                newFragment.show(((Activity) context).getFragmentManager(), "editList");
                return true;
            }
        });
    }

    private void usePoints(final int itemScore) {
        BaseConfig.alertView(context, "¿Estás seguro?", "Estás a punto de canjear tus puntos por esta recompensa. Esto te hará perder " + itemScore + " puntos. ¿Seguro que quieres hacerlo?")
                .setPositiveButton("¡Canjear!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Computed when the user confirms: a score of 120 and a reward of 50 give
                        // 70.
                        final int newValue = userScore - itemScore;
                        UserRepository.getInstance().updatePoints(newValue, new OnSuccessCallback<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                // Any other status ends silently: no alert, the score is unchanged
                                // and onPointsUpdated is not called.
                                if (result.getStatus() != BaseResponse.Status.OK_NO_ERRORS) return;
                                BaseConfig.alertView(context, "¡Recompensa conseguida!", "Hemos quitado la recompensa " +
                                        "y restado su valor a tu puntuación. Ahora tienes " + newValue + " puntos.").show();
                                // The local score changes only here, so later taps and binds
                                // compare against the reduced total.
                                userScore = newValue;
                                onPointsUpdated.onSuccess(String.valueOf(newValue));
                            }
                        });

                    }
                })
                .setNegativeButton("Cancelar", null).show();
    }

}
