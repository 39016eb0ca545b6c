/*
 * Shows the deduplicated call records from DbPhoneHelper in a RecyclerView through KeyPadAdapter,
 * and can swap in contact search results instead. Records reach the screen in three steps:
 * loadAll, then blindEntity filling phoneEntities and phoneEntityMap, then updatePhone handing
 * phoneEntities to the adapter. updatePhone(0) runs that whole path, while updatePhone(1) shows
 * whatever list serachPhone last put in phoneEntities. A long press opens a copy/delete sheet, and
 * each delete waits for a confirm dialog before the stored record and the list row go. onAttach
 * must have run before the dialogs or a search, since they use mContext.
 */
package com.solsara.box.kunshi.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.solsara.box.kunshi.MyApp;
import com.solsara.box.kunshi.adpter.KeyPadAdapter;
import com.solsara.box.kunshi.db.PhoneEntity;
import com.solsara.box.kunshi.db.helper.DbPhoneHelper;
import com.solsara.box.kunshi.model.PhoneBookEntity;
import com.solsara.box.kunshi.util.PhoneUtils;
import com.solsara.box.kunshi.utils.DensityUtil;
import com.solsara.box.kunshi.utils.PrefsUtil;
import com.solsara.box.kunshi.utils.RxToast;
import com.solsara.box.kunshi.utils.StringUtil;
import com.solsara.box.kunshi.view.ActionSheetDialog;
import com.qitong.ckpbx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeypadFragment extends Fragment {
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Host activity, set in onAttach; used to build the dialogs and to post search results to the
     * UI thread.
     */
    private Activity mContext;
    /**
     * Rows given to the adapter: either call records built by blindEntity or, after a search, the
     * list returned by PhoneUtils.searchPhone.
     */
    ArrayList<PhoneBookEntity> phoneEntities = new ArrayList<>();
    /**
     * Maps phone number + type + order time, concatenated as one string, to the row already in
     * phoneEntities for that key; only used while deduplicating.
     */
    Map<String, PhoneBookEntity> phoneEntityMap = new HashMap<>();
    ArrayList<PhoneBookEntity> allPhoneBookEntits = new ArrayList<>();
    /**
     * Search sequence number, static so all instances share it; each serachPhone call raises it,
     * and a search only publishes if its number is still the latest.
     */
    private static int lastest = 0;
    KeyPadAdapter mKeyPadAdapter;

    public static KeypadFragment newInstance() {
        KeypadFragment fragment = new KeypadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context has to be an Activity, otherwise this cast throws ClassCastException.
        mContext = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_keypad, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before updatePhone(0) hands it the records loaded from the
        // database.
        addAdpter();
        updatePhone(0);

    }

    /**
     * type 1 leaves 240 dp free below the list, and any other type removes that margin. The cast
     * needs the list's parent to be a LinearLayout; any other params type throws, and the
     * exception is only logged. updatePhone and refreshLayout replace the params, which drops this
     * margin again.
     */
    public void dynamicChangeListviewH(int type) {
        try {
            if (recyclerView != null) {
                if (type == 1) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    lp.bottomMargin = DensityUtil.dip2px(240);
                    recyclerView.setLayoutParams(lp);
                } else {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    lp.bottomMargin = 0;
                    recyclerView.setLayoutParams(lp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the view is unbound, so updatePhone tries again whenever mKeyPadAdapter
     * is still null.
     */
    void addAdpter() {
        if (recyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            mKeyPadAdapter = new KeyPadAdapter();
            mKeyPadAdapter.setRootLongClickListener(new KeyPadAdapter.RootLongClickListener() {

                @Override
                public void onRootLongClick(final int position) {
                    // position is the adapter position of the pressed row; it is passed on so
                    // delItem can remove that same index from phoneEntities.
                    PhoneBookEntity phoneBookEntityItem = mKeyPadAdapter.getItem(position);
                    final PhoneEntity phoneEntity = phoneBookEntityItem.getmPhoneEntity();
                    showDialog(phoneEntity, position);
                }

            });
            recyclerView.setAdapter(mKeyPadAdapter);
        }

    }

    /**
     * Back and outside touches cannot dismiss the sheet; each item listener keeps the record and
     * row position captured here.
     */
    void showDialog(final PhoneEntity phoneEntity, final int position) {
        ActionSheetDialog mActionSheetDialog = new ActionSheetDialog(getContext()).builder();
        mActionSheetDialog.setCancelable(false).setCanceledOnTouchOutside(false);
        mActionSheetDialog.addSheetItem("复制 ", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Empty numbers are skipped without a message; the clipboard gets the trimmed
                // number, while the toast shows it untrimmed.
                if (!TextUtils.isEmpty(phoneEntity.getPhoneNum())) {
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(phoneEntity.getPhoneNum().trim());
                    RxToast.success("复制" + phoneEntity.getPhoneNum() + "成功");
                }
            }
        });

        mActionSheetDialog.addSheetItem("删除 ", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                delItem(phoneEntity, position);
            }
        });
        mActionSheetDialog.show();

    }

    /**
     * Nothing changes until the OK button is pressed; Cancel only closes the dialog.
     */
    void delItem(final PhoneEntity phoneEntity, final int position) {
        final NormalDialog dialog = new NormalDialog(mContext);
        dialog.content("确定要删除此通话记录吗？")
                .style(1)
                .title(StringUtil.getString(R.string.public_General_Notice)).titleTextSize(23)
                .titleTextColor(Color.parseColor("#000000"))
                .btnText(StringUtil.getString(R.string.public_General_Cancel), StringUtil.getString(R.string.public_General_OK))
                .btnTextColor(Color.parseColor("#007AFF"), Color.parseColor("#007AFF"))
                .show();

        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        try {
                            // Deletes the stored records matching this record's order time,
                            // removes the row by index so the list updates at once, then reloads
                            // and rebuilds phoneEntities to match the database. Any failure is
                            // logged and the dialog still closes.
                            DbPhoneHelper.getInstance().deleteAllByOrderTime(
                                    phoneEntity.getOrderTime());
                            phoneEntities.remove(position);
                            mKeyPadAdapter.notifyDataSetChanged();
                            List<PhoneEntity> mPhoneEntities = DbPhoneHelper.getInstance().loadAll();
                            blindEntity(mPhoneEntities);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                });

        dialog.setCancelable(false);

    }

    /**
     * Rebuilds phoneEntities from the given records, keeping one row per key of number + type +
     * order time, the one with the larger create time. Example: records sharing a key with create
     * times 100 then 200 give one row holding the 200 record, moved to the end; if 200 came first,
     * the 100 one is dropped. A null input leaves both collections empty.
     */
    void blindEntity(List<PhoneEntity> mPhoneEntities) {
        phoneEntityMap.clear();
        phoneEntities.clear();
        if (mPhoneEntities != null) {
            try {
                for (PhoneEntity p : mPhoneEntities) {
                    String key = p.getPhoneNum() + p.getType() + p.getOrderTime();
                    PhoneBookEntity kept = phoneEntityMap.get(key);
                    if (kept == null) {
                        PhoneBookEntity entry = new PhoneBookEntity();
                        entry.setmPhoneEntity(p);
                        phoneEntities.add(entry);
                        phoneEntityMap.put(key, entry);
                    } else {
                        if (kept.getmPhoneEntity().getCreateTime() < p.getCreateTime()) {
                            // Moving the row to the end makes the list order follow when the
                            // newest duplicate was met, not when the key first appeared.
                            phoneEntities.remove(kept);
                            phoneEntityMap.remove(key);
                            kept.setmPhoneEntity(p);
                            phoneEntities.add(kept);
                            phoneEntityMap.put(key, kept);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only runs when contacts are enabled in prefs; otherwise the call does nothing. The contact
     * list is read and filtered on a new thread. Example: two quick calls set lastest to 1 then 2,
     * so the first thread sees 1 != 2 and drops its result.
     */
    public void serachPhone(final String phoneName) {
        boolean contact = PrefsUtil.getBoolean(PrefsUtil.CONTACTS_IS_TRUE, false);
        if (contact) {
            try {
                lastest++;
                final int searchId = lastest;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The results replace phoneEntities on the UI thread, and only for
                            // the newest search, which updatePhone(1) then shows.
                            allPhoneBookEntits = MyApp.APP.getPhoneBookEntitiesList();
                            final ArrayList<PhoneBookEntity> found = PhoneUtils.searchPhone(allPhoneBookEntits, phoneName);
                            // Checked here to skip posting stale work, and again on the UI thread
                            // because a newer search may start in between. updatePhone(0) calls
                            // setSearchThread(false), so a result arriving after the full list is
                            // shown again is dropped.
                            if (searchId == lastest) {
                                mContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (searchId == lastest && MyApp.APP.isSearchThread()) {
                                            phoneEntities = found;
                                            updatePhone(1);
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Cancel makes ivRightimage visible again when one is given; OK clears both collections and
     * deletes stored records through deleteAllByUeser, leaving ivRightimage as it is.
     */
    public void deleteAll(final ImageView ivRightimage) {
        final NormalDialog dialog = new NormalDialog(mContext);
        dialog.content("确定要删除所有通话记录吗？")
                .style(1)
                .title(StringUtil.getString(R.string.public_General_Notice)).titleTextSize(23)
                .titleTextColor(Color.parseColor("#000000"))
                .btnText(StringUtil.getString(R.string.public_General_Cancel), StringUtil.getString(R.string.public_General_OK))
                .btnTextColor(Color.parseColor("#007AFF"), Color.parseColor("#007AFF"))
                .show();

        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        if (ivRightimage != null)
                            ivRightimage.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        phoneEntities.clear();
                        phoneEntityMap.clear();
                        DbPhoneHelper.getInstance().deleteAllByUeser();
                        mKeyPadAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

        dialog.setCancelable(false);
    }

    /**
     * As a side effect, reloads and rebuilds phoneEntities from the database, replacing any search
     * results, but does not refresh the adapter. Returns the number of deduplicated records, or 0
     * when there are none.
     */
    public int getPhoneEntitiesSize() {
        List<PhoneEntity> mPhoneEntities = DbPhoneHelper.getInstance().loadAll();
        blindEntity(mPhoneEntities);
        if (phoneEntities != null && phoneEntities.size() > 0)
            return phoneEntities.size();
        else
            return 0;
    }

    /**
     * type 0 turns off the search flag and reloads records from the database; any other type keeps
     * phoneEntities as it is, such as search results. Either way the list's layout params are
     * reset to fill the parent, dropping any bottom margin from dynamicChangeListviewH, and type
     * goes to the adapter along with the list. Does nothing while the view is unbound.
     */
    public void updatePhone(int type) {
        if (recyclerView != null) {
            if (type == 0) {
                try {
                    MyApp.APP.setSearchThread(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                List<PhoneEntity> mPhoneEntities = DbPhoneHelper.getInstance().loadAll();
                blindEntity(mPhoneEntities);
            }
            if (mKeyPadAdapter == null)
                addAdpter();
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mKeyPadAdapter.setNewData(phoneEntities);
            mKeyPadAdapter.setType(type);
            mKeyPadAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Resets the list to fill its parent, clearing a bottom margin set by dynamicChangeListviewH;
     * the view must be bound.
     */
    public void refreshLayout() {
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
