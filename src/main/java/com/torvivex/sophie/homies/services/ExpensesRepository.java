package com.torvivex.sophie.homies.services;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.torvivex.sophie.homies.helpers.ExpenseHelper;
import com.torvivex.sophie.homies.models.BaseResponse;
import com.torvivex.sophie.homies.models.Expense;
import com.torvivex.sophie.homies.models.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Expenses repository, builder is private cause this is a singleton
 */
public class ExpensesRepository {

    private DatabaseReference dbExpenses; //Expense DB Reference
    private static ExpensesRepository sExpensesRepository; //Repository singleton
    private static final String TAG = ExpensesRepository.class.getSimpleName();

    /**
     * Private constructor, use getInstance() instead
     */
    private ExpensesRepository() {
    }

    /**
     * @return Repository instance
     */
    public static ExpensesRepository getInstance() {
        // Lazy init without synchronization. This assumes getInstance is only called from one
        // thread, as is usual for callers on the Android main thread.
        if (sExpensesRepository == null) {
            sExpensesRepository = new ExpensesRepository();
        }
        return sExpensesRepository;
    }

    /**
     * @return the Database Reference for the current family
     */
    public DatabaseReference getDbExpenses() {
        // The reference is only filled in inside the async family-uid callback, so the first call
        // can return null; the reads below then wait for the family uid and call again.
        if (dbExpenses == null) {
            FamilyRepository.getInstance().getFamilyUid(new OnSuccessCallback<BaseResponse<String>>() {
                @Override
                public void onSuccess(BaseResponse<String> result) {
                    // Expenses live under expenses/<familyUid>. The reference is cached once and
                    // kept until cleanData drops the singleton.
                    // A user without a family has no expenses node yet, so the reference stays null.
                    if (result.getResponse() != null) {
                        dbExpenses = FirebaseRepository.getInstance().getDatabaseReference().child("expenses").child(result.getResponse());
                    }
                    Log.d(TAG, "Response " + String.valueOf(dbExpenses));
                }
            });
        }
        return dbExpenses;
    }

    /**
     * Recovers a expense from DB
     * @param callback Callback that returns the expense
     */
    public void getExpense(String id, final OnSuccessCallback<BaseResponse<Expense>> callback) {
        // Until the family uid has answered there is no reference: read again once it has.
        if (getDbExpenses() == null) {
            FamilyRepository.getInstance().whenFamilyKnown(new Runnable() {
                @Override
                public void run() {
                    getExpense(id, callback);
                }
            });
            return;
        }
        DatabaseReference dbExpense = getDbExpenses().child(id);

        //Init value listener
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Expense expense;
                // getValue returns null when no node exists at this id. setUid then throws inside
                // the try block, so the callback gets FAILED with a null expense.
                expense = dataSnapshot.getValue(Expense.class);
                try {
                    expense.setUid(id);
                    Log.d(TAG, "Expense data recovery, check name: " + expense.getName());
                    if (callback != null) {
                        // Reaching this line means the name getter did not throw. Any exception
                        // from logging or from the callback itself is routed to the FAILED branch
                        // below.
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, expense));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error, we don't understand the expense");
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED, expense));
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On cancellation the callback gets FAILED with no expense.
                Log.e(TAG, "Error!", databaseError.toException());
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<Expense>(BaseResponse.Status.FAILED, null));
                }
            }
        };

        //Add a single listener to dbExpense
        dbExpense.addListenerForSingleValueEvent(eventListener);

    }

    /**
     * This method recovers all the expenses saved in the current family db
     *
     * @param callback callback that returns the list of expenses
     */
    public void getExpenses(final OnSuccessCallback<BaseResponse<List<Expense>>> callback) {
        final DatabaseReference dbExpenses = getDbExpenses();
        // Until the family uid has answered there is no reference: read again once it has.
        if (dbExpenses == null) {
            FamilyRepository.getInstance().whenFamilyKnown(new Runnable() {
                @Override
                public void run() {
                    getExpenses(callback);
                }
            });
            return;
        }
        final List<Expense> expenses = new ArrayList<>();

        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Expense element = postSnapshot.getValue(Expense.class);
                    element.setUid(postSnapshot.getKey());
                    // Archived expenses are skipped here. getAllExpenses is the variant that keeps
                    // them.
                    if (!element.getIsArchived()) {
                        expenses.add(element);
                    }
                }
                Log.d(TAG, "Lists found: " + expenses.size());
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, expenses));
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error!", databaseError.toException());
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<List<Expense>>(BaseResponse.Status.FAILED, expenses));
                }
            }
        };

        // The list arrives in ascending order of the "date" child, because the snapshot children
        // follow the query order.
        dbExpenses.orderByChild("date").addListenerForSingleValueEvent(eventListener);
    }

    /**
     * This method recovers all the expenses saved in the current family db include archive expenses
     *
     * @param callback callback that returns the list of expenses
     */
    public void getAllExpenses(final OnSuccessCallback<BaseResponse<List<Expense>>> callback) {
        final DatabaseReference dbExpenses = getDbExpenses();
        // Until the family uid has answered there is no reference: read again once it has.
        if (dbExpenses == null) {
            FamilyRepository.getInstance().whenFamilyKnown(new Runnable() {
                @Override
                public void run() {
                    getAllExpenses(callback);
                }
            });
            return;
        }
        List<Expense> expenses = new ArrayList<>();

        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Expense element = postSnapshot.getValue(Expense.class);
                    element.setUid(postSnapshot.getKey());
                    expenses.add(element);
                }
                Log.d(TAG, "Lists found: " + expenses.size());
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS, expenses));
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Error!", databaseError.toException());
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<List<Expense>>(BaseResponse.Status.FAILED, expenses));
                }
            }
        };

        dbExpenses.orderByChild("date").addListenerForSingleValueEvent(eventListener);
    }

    /**
     * This method archive an expense in current family db
     *
     * @param expense Expense to archive
     */
    public void archiveExpense(Expense expense, final OnSuccessCallback<BaseResponse> callback) {
        DatabaseReference reference = getDbExpenses().child(expense.getUid()).child("isArchived");
        reference.setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(task.isSuccessful() ? BaseResponse.Status.OK_NO_ERRORS : BaseResponse.Status.FAILED));
                }
            }
        });
    }

    /**
     * This method unarchive an expense in current family db
     *
     * @param expense Expense to unarchive
     */
    public void unArchiveExpense(Expense expense, final OnSuccessCallback<BaseResponse> callback) {
        DatabaseReference reference = getDbExpenses().child(expense.getUid()).child("isArchived");
        reference.setValue(false).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(task.isSuccessful() ? BaseResponse.Status.OK_NO_ERRORS : BaseResponse.Status.FAILED));
                }
            }
        });
    }

    /**
     * This method removes an expense from current family db
     *
     * @param expense Expense to remove
     */
    public void removeExpense(final Expense expense, final OnResultCallback<String> callback) {
        //Retrieve users and update debts in local db
        FamilyRepository.getInstance().getAllFamilyMembers(new OnResultCallback<BaseResponse<List<User>>>() {
            @Override
            public void onSuccess(BaseResponse<List<User>> result) {
                // Balances are reverted using the member list just fetched, not the list held by
                // the caller, so the values read here are the ones being adjusted.
                for (User user : result.getResponse()) {
                    //Get debt balance
                    long newBalance = user.getBalance() + expense.getEachPart();
                    // The payer is handled differently: they were credited total minus their own
                    // share, so that amount is taken back. With total 90 and eachPart 30 the payer
                    // loses 60 here.
                    if (Objects.equals(user.getUserID(), expense.getUserPayed())) {
                        long paiedQuantity = expense.getTotal() - expense.getEachPart();
                        newBalance = user.getBalance() - paiedQuantity;
                    }
                    //Update user balance in DB
                    UserRepository.getInstance().updateBalance(newBalance, user.getUserID(), null);
                }

                //Remove the expense passed as reference
                DatabaseReference dbExpense = getDbExpenses().child(expense.getUid());
                // The expense is removed without waiting for the balance writes or for the remove
                // itself. "DONE" is sent right away, whether or not those writes succeed.
                dbExpense.removeValue();
                if (callback != null) {
                    callback.onSuccess("DONE");
                }

            }

            @Override
            public void onFailed(BaseResponse<List<User>> result) {
                if (callback != null) {
                    callback.onFailed("Ha habido un error al borrar el gasto");
                }
            }
        });
    }


    /**
     * This method save as new expense in current family db
     *
     * @param expense Expense to save
     */
    public void saveNewExpense(Expense expense, List<User> familyMembers, OnResultCallback<BaseResponse> callback) {

        //Check if its me (load my name) or other
        if (ExpenseHelper.isMe(expense.getUserName())) {
            // The stored name is replaced by the current user's own name before saving. The passed
            // false flag differs from the true used after saving.
            UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
                @Override
                public void onSuccess(BaseResponse<User> result) {
                    //Set expense owner
                    expense.setUserName(result.getResponse().getName());

                    //Save new expense
                    saveExpenseToDB(expense, familyMembers, callback);
                }
            }, false);
        } else {
            // For another member the given name is saved as it is.
            saveExpenseToDB(expense, familyMembers, callback);
        }
    }

    /**
     * This method edit an expense in current family db
     *
     * @param expense    Expense to save
     * @param oldExpense Expense to replace
     */
    public void editExpense(final Expense expense, final Expense oldExpense, final List<User> familyMembers, final OnResultCallback<BaseResponse> callback) {
        // As in saveNewExpense, "Yo" is replaced by the current user's own name before saving.
        if (ExpenseHelper.isMe(expense.getUserName())) {
            UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
                @Override
                public void onSuccess(BaseResponse<User> result) {
                    expense.setUserName(result.getResponse().getName());
                    editExpenseInDB(expense, oldExpense, familyMembers, callback);
                }
            }, false);
        } else {
            editExpenseInDB(expense, oldExpense, familyMembers, callback);
        }
    }

    private void editExpenseInDB(final Expense expense, final Expense oldExpense, final List<User> familyMembers, final OnResultCallback<BaseResponse> callback) {

        // The old uid is kept, so the edited expense overwrites the same node instead of creating
        // a new one.
        DatabaseReference newExpense = getDbExpenses().child(oldExpense.getUid());
        newExpense.setValue(expense).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "Expense saved");
                    for (User user : familyMembers) {
                        //Update user balance in DB
                        long balanceAfterRefund = user.getBalance() + oldExpense.getEachPart();
                        // The old payer instead gives back the credit from the old expense. The
                        // reversal looks at oldExpense.userPayed, so it still works when the new
                        // expense names a different payer.
                        if (Objects.equals(user.getUserID(), oldExpense.getUserPayed())) {
                            long paiedQuantity = oldExpense.getTotal() - oldExpense.getEachPart();
                            balanceAfterRefund = user.getBalance() - paiedQuantity;
                        }

                        // The second step applies the new expense on top of the reversed balance.
                        // Both steps use the balance held in familyMembers, so that list must be
                        // current; a stale balance would be overwritten by updateBalance.
                        long newBalance = balanceAfterRefund - expense.getEachPart();
                        // When the payer is unchanged, both branches apply to the same user. For
                        // example, old total 90 with share 30 and new total 120 with share 40
                        // gives balance - 60 + 80.
                        if (Objects.equals(user.getUserID(), expense.getUserPayed())) {
                            long paiedQuantity = expense.getTotal() - expense.getEachPart();
                            newBalance = balanceAfterRefund + paiedQuantity;
                        }

                        UserRepository.getInstance().updateBalance(newBalance, user.getUserID(), null);
                    }
                    // This reloads the current user after the balance writes are issued. Nothing
                    // passes a callback here, so the caller is not told when the reload finishes.
                    UserRepository.getInstance().getUser(null, true);
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                    }
                } else {
                    Log.e(TAG, "Error saving expense" + task.getException());
                    if (callback != null) {
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED));
                    }
                }
            }
        });
    }

    public void cleanAll(final OnSuccessCallback<BaseResponse> callback) {
        FamilyRepository.getInstance().getAllFamilyMembers(new OnResultCallback<BaseResponse<List<User>>>() {
            @Override
            public void onSuccess(BaseResponse<List<User>> result) {
                for (User user : result.getResponse()) {
                    // Only balances are reset to zero. Expense records are not touched.
                    UserRepository.getInstance().updateBalance(0L, user.getUserID(), null);
                }
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                }
            }

            @Override
            public void onFailed(BaseResponse<List<User>> result) {
                if (callback != null) {
                    callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED));
                }
            }
        });


    }


    /**
     * This method clears the repository singleton instance
     */
    public void cleanData() {
        // Dropping the singleton also drops the cached family reference, so the next getInstance
        // starts without one.
        sExpensesRepository = null;
    }

    /**
     * This method saves de expense in current family db
     * uploading the data to firebase and updating user balances
     *
     * @param expense Expense to save
     */
    private void saveExpenseToDB(final Expense expense, final List<User> familyMembers, final OnResultCallback<BaseResponse> callback) {
        //Save expense in Database
        DatabaseReference newExpense = getDbExpenses().push();
        // Balances change only after the write reports back. Each updateBalance runs with a null
        // callback, so a failed balance write is not reported to the caller.
        newExpense.setValue(expense).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                //Only update balances if the expense was saved successfully
                if (task.isSuccessful()) {
                    Log.d(TAG, "Expense saved");
                    for (User user : familyMembers) {
                        //Get debt balance
                        long newBalance = user.getBalance() - expense.getEachPart();
                        // The payer's balance is overwritten rather than also reduced. They are
                        // credited what the others owe, total - eachPart, which is 60 in the
                        // example. Across all members the changes sum to zero: -30, -30, +60.
                        if (Objects.equals(user.getUserID(), expense.getUserPayed())) {
                            long paiedQuantity = expense.getTotal() - expense.getEachPart();
                            newBalance = user.getBalance() + paiedQuantity;
                        }
                        //Update user balance in DB
                        UserRepository.getInstance().updateBalance(newBalance, user.getUserID(), null);
                    }
                    //Trigger a user data update
                    UserRepository.getInstance().getUser(new OnSuccessCallback<BaseResponse<User>>() {
                        @Override
                        public void onSuccess(BaseResponse<User> result) {
                            //Notify the caller
                            if (callback != null) {
                                callback.onSuccess(new BaseResponse<>(BaseResponse.Status.OK_NO_ERRORS));
                            }
                        }
                    }, true);

                } else {
                    //Log error message
                    Log.e(TAG, "Error saving expense" + task.getException());
                    if (callback != null) {
                        // A failed save is still delivered through onSuccess. Callers must check
                        // the status, not which method was called.
                        callback.onSuccess(new BaseResponse<>(BaseResponse.Status.FAILED));
                    }
                }
            }
        });
    }

}
