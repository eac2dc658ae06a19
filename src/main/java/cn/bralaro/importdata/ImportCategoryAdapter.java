/*
 * Builds the grid of data categories the user can pick for import, keeps each pick in
 * ImportItem.selected, and mirrors the count of picks onto the fragment's start button. The rows
 * depend on the peer: when the first registered device reports "ios", only contacts and images are
 * offered, otherwise seven categories. Taps toggle a row in place, but selecting contacts, SMS or
 * call logs needs the matching runtime permission first. saveSelections copies the picks into the
 * fragment's flags and clears them, and setSelected lets the fragment change one pick by key and
 * rebuild its grid.
 */
package cn.bralaro.importdata;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bralaro.core.log.AppLog;
import cn.bralaro.core.permission.PermissionChecker;
import cn.bralaro.core.phone.registry.DeviceRegistry;

import java.util.ArrayList;
import java.util.List;

class ImportCategoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        LayoutInflater inflater;
        List<ImportItem> items;
        final NewPhoneReduplicateFragment fragment;

        /**
         * The fragment field must be set before initItems runs, because building the rows reads
         * strings through the fragment; it therefore has to be attached when this adapter is
         * built.
         */
        public ImportCategoryAdapter(NewPhoneReduplicateFragment fragment, Context context) {
            this.fragment = fragment;
            inflater = LayoutInflater.from(context);
            initItems();
        }

        private boolean isIosPeer() {
            // An empty registry counts as a non-iOS peer, and only the device at index 0 is
            // checked, so with no devices the full category list is built.
            return DeviceRegistry.getInstance().size() > 0 && TextUtils.equals("ios", DeviceRegistry.getInstance().getAll().get(0).getDeviceType());
        }

        private void updateButton() {
            // Example: with contacts and SMS picked, count is 2 and the button reads the
            // start-import string followed by " (2)" and is enabled; with none picked it shows the
            // plain string and is disabled.
            int selectedCount = countSelected();
            if (selectedCount == 0) {
                fragment.startButton.setEnabled(false);
                fragment.startButton.setText(fragment.getString(Strings.startImport));
            } else {
                fragment.startButton.setText(fragment.getString(Strings.startImport) + " (" + selectedCount + ")");
                fragment.startButton.setEnabled(true);
            }
        }

        private int countSelected() {
            int count = 0;
            for (ImportItem item : items) {
                if (item.selected) {
                    count++;
                }
            }
            return count;
        }

        private void initItems() {
            // Rows are added in a fixed order: contact, phonecall, sms, image, video, audio, app.
            // An iOS peer gets only contact and image, so positions differ between the two cases
            // and code must look rows up by key, not index.
            items = new ArrayList<ImportItem>();
            ImportItem contactItem = new ImportItem(this);
            contactItem.name = fragment.getString(Strings.contacts);
            contactItem.selected = false;
            contactItem.iconRes = Drawables.contactIcon;
            contactItem.backgroundRes = Drawables.contactBackground;
            contactItem.key = "contact";
            items.add(contactItem);

            // The peer type is read once here, so the row list does not change if the registry
            // changes later; onItemClick rechecks it on each tap.
            boolean isIos = isIosPeer();
            if (!isIos) {
                ImportItem phonecallItem = new ImportItem(this);
                phonecallItem.name = fragment.getString(Strings.callLogs);
                phonecallItem.selected = false;
                phonecallItem.iconRes = Drawables.phonecallIcon;
                phonecallItem.backgroundRes = Drawables.phonecallBackground;
                phonecallItem.key = "phonecall";
                items.add(phonecallItem);
            }

            if (!isIos) {
                ImportItem smsItem = new ImportItem(this);
                smsItem.name = fragment.getString(Strings.sms);
                smsItem.selected = false;
                smsItem.iconRes = Drawables.smsIcon;
                smsItem.backgroundRes = Drawables.smsBackground;
                smsItem.key = "sms";
                items.add(smsItem);
            }

            ImportItem imageItem = new ImportItem(this);
            imageItem.name = fragment.getString(Strings.images);
            imageItem.selected = false;
            imageItem.iconRes = Drawables.imageIcon;
            imageItem.backgroundRes = Drawables.imageBackground;
            imageItem.key = "image";
            items.add(imageItem);

            if (!isIos) {
                ImportItem videoItem = new ImportItem(this);
                videoItem.name = fragment.getString(Strings.videos);
                videoItem.selected = false;
                videoItem.iconRes = Drawables.videoIcon;
                videoItem.backgroundRes = Drawables.videoBackground;
                videoItem.key = "video";
                items.add(videoItem);
            }

            if (!isIos) {
                ImportItem audioItem = new ImportItem(this);
                audioItem.name = fragment.getString(Strings.audios);
                audioItem.selected = false;
                audioItem.iconRes = Drawables.audioIcon;
                audioItem.backgroundRes = Drawables.audioBackground;
                audioItem.key = "audio";
                items.add(audioItem);
            }

            if (!isIos) {
                ImportItem appItem = new ImportItem(this);
                appItem.name = fragment.getString(Strings.apps);
                appItem.selected = false;
                appItem.iconRes = Drawables.appIcon;
                appItem.backgroundRes = Drawables.appBackground;
                appItem.key = "app";
                items.add(appItem);
            }
        }

        public ImportItem getItemAt(int position) {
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
            ImportItemHolder holder = null;
            if (convertView == null) {
                holder = new ImportItemHolder(this);
                // Inflated without a parent; the holder caches the four child views so recycled
                // rows are rebound without findViewById.
                convertView = inflater.inflate(Layouts.importItem, null);
                holder.checkIcon = (ImageView) convertView.findViewById(Ids.importItemCheck);
                holder.icon = (ImageView) convertView.findViewById(Ids.importItemIcon);
                holder.name = (TextView) convertView.findViewById(Ids.importItemName);
                holder.background = (RelativeLayout) convertView.findViewById(Ids.importItemBackground);
                convertView.setTag(holder);
            } else {
                holder = (ImportItemHolder) convertView.getTag();
            }
            AppLog.debug("import_item", "view is " + convertView);
            ImportItem item = getItemAt(position);
            // The checkbox image is set on every bind, both checked and unchecked, so a recycled
            // view never shows the previous row's state.
            if (item.selected) {
                holder.checkIcon.setImageResource(Drawables.checkedBox);
            } else {
                holder.checkIcon.setImageResource(Drawables.uncheckedBox);
            }
            holder.name.setText(item.name);
            holder.icon.setImageResource(item.iconRes);
            holder.background.setBackgroundResource(item.backgroundRes);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImportItem item = getItemAt(position);
            // With an iOS peer only the contact and image rows respond; taps on any other row are
            // ignored entirely and the button is left as it was.
            if (!isIosPeer() || TextUtils.equals("contact", item.key) || TextUtils.equals("image", item.key)) {
                // The holder comes from the clicked view's tag, which relies on that view having
                // been produced by getView above.
                ImportItemHolder holder = (ImportItemHolder) view.getTag();
                // Clearing a pick is always allowed; only turning one on is gated by permissions.
                if (item.selected) {
                    item.selected = false;
                    holder.checkIcon.setImageResource(Drawables.uncheckedBox);
                } else if ("sms".equals(item.key) && !PermissionChecker.checkSmsPermission(fragment.getActivity())
                        || "contact".equals(item.key) && !PermissionChecker.checkContactsPermission(fragment.getActivity())
                        || "phonecall".equals(item.key) && !PermissionChecker.checkCallLogPermission(fragment.getActivity())) {
                    // A permission check failed, so the row stays unselected and the button is not
                    // recounted. Rows other than sms, contact and phonecall never reach this
                    // branch.
                    return;
                } else {
                    item.selected = true;
                    holder.checkIcon.setImageResource(Drawables.checkedBox);
                }
                // The row's checkbox was already changed directly above, so only the button needs
                // refreshing here rather than the whole grid.
                updateButton();
            }
        }

        /**
         * After this runs every row is unselected, but the button text and the checkbox images are
         * not refreshed here; the fragment's flags are the only record of the picks.
         */
        public void saveSelections() {
            for (ImportItem item : items) {
                if ("contact".equals(item.key)) {
                    fragment.contactSelected = item.selected;
                    // Contacts, call logs and SMS also set a second fragment flag to the same
                    // value; image, video, audio and app set only one.
                    fragment.nameCardChecked = fragment.contactSelected;
                } else if ("phonecall".equals(item.key)) {
                    fragment.phonecallSelected = item.selected;
                    fragment.phonecallChecked = fragment.phonecallSelected;
                } else if ("sms".equals(item.key)) {
                    fragment.smsSelected = item.selected;
                    fragment.smsChecked = fragment.smsSelected;
                } else if ("image".equals(item.key)) {
                    fragment.imageSelected = item.selected;
                } else if ("video".equals(item.key)) {
                    fragment.videoSelected = item.selected;
                } else if ("audio".equals(item.key)) {
                    fragment.audioSelected = item.selected;
                } else if ("app".equals(item.key)) {
                    fragment.appSelected = item.selected;
                }
                item.selected = false;
            }
        }

        public void setSelected(String key, boolean selected) {
            if (!selected) {
                // Turning a pick off shows the fragment's snackbar before anything changes;
                // turning one on does not.
                fragment.showSnackbar();
            }
            for (ImportItem item : items) {
                // Only the first row whose key matches is changed; an unknown key (or a row
                // missing for an iOS peer) changes nothing, yet the button and grid are still
                // refreshed below.
                if (key.equals(item.key)) {
                    item.selected = selected;
                    break;
                }
            }
            updateButton();
            // The fragment rebuilds its grid adapter after the change, so the new state is redrawn
            // from the items rather than patched into one row.
            fragment.initGridAdapter();
        }
    }
