/*
 * Backs a list of CategoryItem rows; each row is one inflated layout whose child views are looked
 * up once and cached in a CompleteItemHolder stored as the view's tag. getCount, getItem and
 * getView all index the same items list, and each row's button starts the import through the
 * shared fragment.
 */
package cn.bralaro.importdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralaro.core.log.AppLog;

import java.util.ArrayList;
import java.util.List;

class CompleteItemAdapter extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * Created empty in the constructor and nothing in this class adds to it; a position
         * outside 0..size-1 makes get throw IndexOutOfBoundsException.
         */
        List<CategoryItem> items;
        final NewPhoneReduplicateFragment fragment;

        public CompleteItemAdapter(NewPhoneReduplicateFragment fragment, Context context) {
            this.fragment = fragment;
            inflater = LayoutInflater.from(context);
            items = new ArrayList<CategoryItem>();
        }

        public CategoryItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompleteItemHolder holder = null;
            if (convertView == null) {
                holder = new CompleteItemHolder(this);
                // A row is inflated only when no recycled view is offered, and the child lookups
                // below run once per inflated row; recycled rows reuse the cached holder instead.
                convertView = inflater.inflate(Layouts.completeItem, null);
                holder.icon = (ImageView) convertView.findViewById(Ids.completeItemIcon);
                holder.name = (TextView) convertView.findViewById(Ids.completeItemName);
                holder.description = (TextView) convertView.findViewById(Ids.completeItemDescription);
                holder.button = (Button) convertView.findViewById(Ids.completeItemButton);
                convertView.setTag(holder);
            } else {
                holder = (CompleteItemHolder) convertView.getTag();
            }
            AppLog.debug("complete_item", "view is " + convertView);
            CategoryItem item = getItemAt(position);
            holder.name.setText(item.title);
            holder.icon.setImageResource(item.icon);
            // A new listener is attached on every bind, so a recycled view never keeps a handler
            // from an earlier position; the listener holds only this adapter, not the position.
            holder.button.setOnClickListener(new StartImportClickListener(this));
            return convertView;
        }
    }
