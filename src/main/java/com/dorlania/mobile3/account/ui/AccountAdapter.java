/*
 * Adapts a list of accounts to rows built from the account item layout, and hands the binding of
 * each row to a nested binder. The binder caches each row's child views in a holder stored as the
 * view tag, so the lookups run only once per recycled view. A test account shows a localized guest
 * label instead of its raw name, picked by whether the name is short. The active account's row
 * shows an icon.
 */
package com.dorlania.mobile3.account.ui;

import android.accounts.Account;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.account.helper.AccountHelper;
import com.dorlania.mobile3.ui.ItemAdapter;

public final class AccountAdapter extends ItemAdapter<Account> {

    public AccountAdapter(Context context) {
        super(R.layout.account_item, new AccountItemBinder(context), context);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the hash of the account name, so a given name keeps the same id across
        // list refreshes.
        return ((Account) getItem(position)).name.hashCode();
    }

    private static final class AccountItemBinder implements ItemAdapter.ViewBinder {
        private Context context;

        private AccountItemBinder(Context context) {
            this.context = context;
        }

        @Override
        public boolean bind(View view, Object data) {
            Account item = (Account) data;
            AccountItemHolder itemHolder = (AccountItemHolder) view.getTag();
            if (itemHolder == null) {
                itemHolder = new AccountItemHolder();
                itemHolder.name = (TextView) view.findViewById(R.id.account_name);
                itemHolder.activeIcon = (ImageView) view.findViewById(R.id.account_active);
                view.setTag(itemHolder);
            }
            itemHolder.name.setText(AccountHelper.isTestAccount(item) ?
                    context.getText(AccountHelper.isShortName(item.name) ?
                            R.string.account_authenticator_guest_name_graduate : R.string.account_authenticator_guest_name_undergraduate) :
                    item.name);
            // INVISIBLE rather than GONE keeps the icon's space in the layout for every row,
            // active or not.
            itemHolder.activeIcon.setVisibility(AccountHelper.isActiveAccount(item, context) ?
                    View.VISIBLE : View.INVISIBLE);
            return true;
        }

        private static final class AccountItemHolder {
            public TextView name;
            public ImageView activeIcon;
        }
    }
}
