/*
 * Runs the receiving phone's import screen. The user picks categories in a grid, and the start
 * button creates a TransferManager, sends a sync message to the peer and shows a waiting dialog.
 * EventBus events then drive the screen. Category-start events repaint the reveal view and reset
 * the progress widgets, and count events store each category's total. End events either add a
 * finished row to the result list or, for contacts, call logs and SMS, hand the received file to
 * the TransferManager, whose save events report progress and add the row later. When everything
 * ends, the manager stops, the default SMS app is restored and the finished state is shown.
 */
package cn.bralaro.importdata;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.ExitAppEvent;
import cn.bralaro.core.ap.util.ApAddressUtil;
import cn.bralaro.core.util.PageTracker;
import cn.bralaro.core.common.file.FileUtil;
import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.importdata.DefaultSmsHelper;
import cn.bralaro.core.importdata.ExchangeAllFinishedEvent;
import cn.bralaro.core.importdata.ExchangeCateCountEvent;
import cn.bralaro.core.importdata.ExchangeCateFinishedCountEvent;
import cn.bralaro.core.importdata.ExchangeCateStartOrEndEvent;
import cn.bralaro.core.importdata.ExchangeManager;
import cn.bralaro.core.importdata.SyncMessage;
import cn.bralaro.core.log.AppLog;
import cn.bralaro.core.phone.client.MessageSender;
import cn.bralaro.core.phone.waiter.CloneProgressHandler;
import cn.bralaro.core.progress.FileInformation;
import cn.bralaro.importdata.event.SaveContactEvent;
import cn.bralaro.importdata.event.SavePhonecallEvent;
import cn.bralaro.importdata.event.SaveSmsEvent;
import cn.bralaro.importdata.event.StatusBarEvent;
import cn.bralaro.importdata.scan.TransferManager;
import cn.bralaro.importdata.view.IconLoader;
import cn.bralaro.importdata.view.ExchangeImportProgress;
import cn.bralaro.views.MyGridView;
import cn.bralaro.views.MyListView;
import cn.bralaro.views.RevealView;
import cn.bralaro.views.materialdesign.dialog.MaterialDialog;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Acts as the click listener for the start button, the done text and the cancel layout.
 */
public class NewPhoneReduplicateFragment extends ExchangeBaseFragment implements View.OnClickListener {
	RelativeLayout cancelLayout;
	MyGridView categoryGrid;
	ImportCategoryAdapter gridAdapter;
	TextView startButton;
	LinearLayout contentLayout;
	MyListView categoryList;
	LinearLayout selectLayout;

	ImageView doneImage;
	private TextView messageText;
	private ImageView iconImage;
	MaterialDialog progressDialog;

	/**
	 * The two strings go into the argument bundle, so they are kept when the system recreates the
	 * fragment.
	 */
	public static NewPhoneReduplicateFragment newInstance(String param1, String param2) {
		NewPhoneReduplicateFragment fragment = new NewPhoneReduplicateFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	ExchangeImportProgress transferProgress;
	private TextView countText;
	private TextView titleText;
	RelativeLayout progressLayout;
	LinearLayout transferLayout;
	/**
	 * Holds the last color sent to the reveal view; setPaintColor posts it as the "from" color of
	 * the status bar event before overwriting it.
	 */
	int paintColor;
	RevealView revealView;

	private TextView doneText;

	/**
	 * Filled in onCreate, in this index order: 0 contact, 1 phonecall, 2 sms, 3 video, 4 audio, 5
	 * image, 6 app, 7 finished.
	 */
	public int[] categoryColors;
	CoordinatorLayout coordinatorLayout;
	Snackbar snackbar;
	IconLoader iconLoader;

	//data transfer
	TransferManager transferManager;

	/**
	 * Per-category totals from ExchangeCateCountEvent. A value of zero or less makes the
	 * category-end handler show the category as empty.
	 */
	private int nameCardCount = 0;
	private int smsCount = 0;
	private int phonecallCount = 0;
	private int videoCount = 0;
	private int audioCount = 0;
	private int imageCount = 0;
	private int appCount = 0;
	/**
	 * True from startTransfer until onAllFinished or cancelPending.
	 */
	private boolean transferring = false;
	/**
	 * True while a received contact, SMS or call-log file is being imported. Cleared by the
	 * matching save-end event, by a zero count, or by cancelPending.
	 */
	boolean nameCardChecked = false;
	boolean smsChecked = false;
	boolean phonecallChecked = false;

	/**
	 * These choose which categories the sync message requests, and which category restoreState
	 * shows first.
	 */
	boolean contactSelected = false;
	boolean smsSelected = false;
	boolean appSelected = false;
	boolean imageSelected = false;
	boolean audioSelected = false;
	boolean videoSelected = false;
	boolean phonecallSelected = false;

	CompleteItemAdapter listAdapter;

	public NewPhoneReduplicateFragment() {
	}

	@Override
	public int getTitleRes() {
		return ImportStrings.new_phone_title;
	}

	@Override
	public int getLayoutRes() {
		return ImportLayouts.new_phone_reduplicate;
	}

	/**
	 * Returns the screen to the selection view and clears the counts. Dropping listAdapter makes
	 * the next result list start empty. The transferring and *Checked flags are left as they are;
	 * cancelPending is what clears those.
	 */
	public void reset() {
		startButton.setEnabled(false);
		nameCardCount = 0;
		smsCount = 0;
		phonecallCount = 0;
		videoCount = 0;
		audioCount = 0;
		imageCount = 0;
		appCount = 0;
		selectLayout.setVisibility(View.VISIBLE);
		categoryList.setVisibility(View.GONE);
		transferLayout.setVisibility(View.GONE);
		doneText.setVisibility(View.GONE);
		listAdapter = null;
		if (transferManager != null) {
			transferManager.stop();
		}

	}

	/**
	 * True while the exchange runs or while any of the three imports is still pending, even after
	 * the exchange itself has finished.
	 */
	public boolean isTransferring() {
		return transferring || nameCardChecked || smsChecked
				|| phonecallChecked;
	}

	public boolean isSelectVisible() {
		return selectLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * The two checks are independent. A running exchange is stopped through ExchangeManager, and
	 * pending imports are stopped through the TransferManager.
	 */
	public void cancelPending() {
		if (transferring) {
			transferring = false;
			ExchangeManager.getInstance().setStopped(true);
		}
		if (nameCardChecked || smsChecked
				|| phonecallChecked) {
			nameCardChecked = false;
			smsChecked = false;
			phonecallChecked = false;
			if (transferManager != null) {
				transferManager.stop();
			}
		}
	}

	public void onCancel() {
		reset();
	}

	public void dismissDialog() {
		// Dismissing is skipped while the activity is finishing, as well as when there is no
		// dialog or it is not showing.
		if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) progressDialog.dismiss();
	}

	/**
	 * Every view that reset() touches must be bound before the reset() call at the end. That call
	 * opens the screen in the selection state with the start button disabled.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		cancelLayout = (RelativeLayout) rootView.findViewById(ImportIds.cancel_layout);
		cancelLayout.setOnClickListener(this);
		categoryGrid = (MyGridView) rootView.findViewById(ImportIds.category_grid);
		initGridAdapter();

		startButton = (TextView) rootView.findViewById(ImportIds.start_button);
		startButton.setEnabled(false);
		startButton.setOnClickListener(this);
		titleText = (TextView) rootView.findViewById(ImportIds.title_text);
		categoryList = (MyListView) rootView.findViewById(ImportIds.category_list);
		transferProgress = (ExchangeImportProgress) rootView.findViewById(ImportIds.transfer_progress);
		doneImage = (ImageView) rootView.findViewById(ImportIds.done_image);
		countText = (TextView) rootView.findViewById(ImportIds.count_text);

		progressLayout = (RelativeLayout) rootView.findViewById(ImportIds.progress_layout);
		messageText = (TextView) rootView.findViewById(ImportIds.message_text);
		iconImage = (ImageView) rootView.findViewById(ImportIds.icon_image);

		selectLayout = (LinearLayout) rootView.findViewById(ImportIds.select_layout);
		contentLayout = (LinearLayout) rootView.findViewById(ImportIds.content_layout);
		transferLayout = (LinearLayout) rootView.findViewById(ImportIds.transfer_layout);
		revealView = (RevealView) rootView.findViewById(ImportIds.reveal_view);

		doneText = (TextView) rootView.findViewById(ImportIds.done_text);
		doneText.setOnClickListener(this);
		coordinatorLayout = (CoordinatorLayout) rootView.findViewById(ImportIds.coordinator_layout);

		reset();
		return rootView;
	}

	/**
	 * Creates the grid adapter once and makes it the item-click handler too. Later calls only
	 * refresh it. onDestroyView nulls it, so a new view gets a new adapter.
	 */
	final void initGridAdapter() {
		if (gridAdapter == null) {
			gridAdapter = new ImportCategoryAdapter(this, getActivity());
			categoryGrid.setAdapter(gridAdapter);
			categoryGrid.setOnItemClickListener(gridAdapter);
		} else {
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the message caption and loads the category icon into iconImage; it does not touch
	 * countText.
	 */
	private void setCountText(int categoryIcon, int titleRes) {
		messageText.setText(titleRes);
		iconLoader.setIcon(iconImage, categoryIcon);
	}

	/**
	 * Marks the "contact" entry in the grid. Does nothing when the grid adapter does not exist,
	 * before the view is made or after it is destroyed.
	 */
	public void setContactReceiving(boolean b) {
		if (gridAdapter != null) {
			gridAdapter.setSelected("contact", b);
		}
	}

	public void setSmsReceiving(boolean b) {
		if (gridAdapter != null) {
			gridAdapter.setSelected("sms", b);
		}
	}

	public void setPhonecallReceiving(boolean b) {
		if (gridAdapter != null) {
			gridAdapter.setSelected("phonecall", b);
		}
	}

	/**
	 * Nulls the grid adapter and stops any transfer through reset(). It also restores the default
	 * SMS app, so the app does not stay the default after the screen is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		gridAdapter = null;
		reset();
		dismissDialog();
		DefaultSmsHelper.restoreDefaultSmsApp(getActivity());
		AppLog.trace("test", "ReduplicateFragment onDestroyView----------");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ImportIds.start_button) {
			if (gridAdapter != null) {
				// The grid's selections are saved and the grid refreshed before startTransfer
				// builds the sync message from the selection flags.
				gridAdapter.saveSelections();
				initGridAdapter();
			}

			startTransfer();
		} else if (v.getId() == ImportIds.done_text) {
			// The done text and the cancel layout both end the session through disconnect().
			disconnect();
		} else if (v.getId() == ImportIds.cancel_layout) {
			disconnect();
		}
	}

	public void showSnackbar() {
		snackbar = Snackbar.make(coordinatorLayout, getString(ImportStrings.snackbar_message), Snackbar.LENGTH_LONG)
				.setActionTextColor(getResources().getColor(ImportColors.accent))
				.setAction(ImportStrings.snackbar_action, new SnackbarActionListener(this));
		snackbar.show();
	}

	/**
	 * Request code for the "change default SMS app" prompt started in checkSmsDefault and handled
	 * in onActivityResult.
	 */
	private static final int REQUEST_CHANGE_DEFAULT = 1001;

	/**
	 * After the default SMS prompt, this re-reads the actual default package instead of trusting
	 * resultCode. If the app is now the default, the received SMS file is imported. Otherwise SMS
	 * is shown as done with no data; for example, a refusal adds an "SMS (0)" row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CHANGE_DEFAULT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String packageName = AppContext.getContext().getPackageName();
			String defaultSms = Telephony.Sms.getDefaultSmsPackage(getActivity());
			if (TextUtils.equals(packageName, defaultSms)) {
				smsChecked = checkTransferResult("sms");
			} else {
				startCategory("sms");
				smsChecked = false;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here, before the view exists, lets transfer events arrive across view
		// recreation. The registration is removed in onDestroy or on ExitAppEvent.
		EventBus.getDefault().register(this);

		categoryColors = new int[]{
				getResources().getColor(ImportColors.color_contact),
				getResources().getColor(ImportColors.color_phonecall),
				getResources().getColor(ImportColors.color_sms),
				getResources().getColor(ImportColors.color_video),
				getResources().getColor(ImportColors.color_audio),
				getResources().getColor(ImportColors.color_image),
				getResources().getColor(ImportColors.color_app),
				getResources().getColor(ImportColors.color_finished),};
		iconLoader = new IconLoader(getActivity());
		DefaultSmsHelper.init();
	}

	public void onEventMainThread(ExitAppEvent event) {
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(ExchangeAllFinishedEvent event) {
		onAllFinished(event.isStopped());
	}

	public void onEventMainThread(ExchangeCateCountEvent event) {
		updateTransferCount(event.getCate(), event.getCount());
	}

	public void onEventMainThread(ExchangeCateFinishedCountEvent event) {
		updateCategoryProgress(event.getCate(), event.getFinishedCount());
	}

	public void onEventMainThread(ExchangeCateStartOrEndEvent event) {
		if (event.isStart()) {
			onCategoryStart(event.getCate());
		} else {
			onCategoryEnd(event.getCate());
		}
	}

	/**
	 * Progress events store the total and move the bar. The end event shows a toast, where "1"
	 * means success, adds the contacts row using the last total seen, and clears the pending flag
	 * and ExchangeManager's processing state.
	 */
	public void onEventMainThread(SaveContactEvent event) {
		if (event.isEnd()) {
			if ("1".equals(event.getResult())) {
				Toast.makeText(getActivity(), ImportStrings.save_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), ImportStrings.save_failed, Toast.LENGTH_SHORT).show();
			}
			addCategory("name_card", nameCardTotal);
			nameCardChecked = false;
			ExchangeManager.getInstance().setProcessing(false);
		} else {
			nameCardTotal = event.getTotalCount();
			updateProgress(event.getFinishedCount(), event.getTotalCount());
		}
	}

	/**
	 * Not cleared by reset(), so an end event that comes without any progress event uses the total
	 * from the previous run.
	 */
	private int nameCardTotal = 0;

	public void onEventMainThread(SavePhonecallEvent event) {
		if (event.isEnd()) {
			if (TextUtils.equals("1", event.getResult())) {
				Toast.makeText(getActivity(), ImportStrings.save_success, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), ImportStrings.save_failed, Toast.LENGTH_LONG).show();
			}
			phonecallChecked = false;
			ExchangeManager.getInstance().setProcessing(false);
			addCategory("phonecall", phonecallTotal);
		} else {
			phonecallTotal = event.getTotalCount();
			updateProgress(event.getFinishedCount(), event.getTotalCount());
		}
	}

	private int phonecallTotal = 0;

	/**
	 * Same flow as the contact handler. At the end it also hands the default SMS role back, since
	 * writing messages on KitKat and later requires the app to be the default SMS app.
	 */
	public void onEventMainThread(SaveSmsEvent event) {
		if (event.isEnd()) {
			if (TextUtils.equals("1", event.getResult())) {
				Toast.makeText(getActivity(), ImportStrings.save_success, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), ImportStrings.save_failed, Toast.LENGTH_LONG).show();
			}
			smsChecked = false;
			addCategory("sms", smsTotal);
			ExchangeManager.getInstance().setProcessing(false);

			// Restore the previous default SMS app
			DefaultSmsHelper.restoreDefaultSmsApp(getActivity());
		} else {
			smsTotal = event.getTotalCount();
			updateProgress(event.getFinishedCount(), event.getTotalCount());
		}
	}

	private int smsTotal = 0;

	/**
	 * Builds a result row titled "<label> (<count>)"; for example ("video", 12) gives the video
	 * label followed by " (12)". Keys are matched ignoring case. Unknown keys add no row, and only
	 * "app" sets item.type.
	 */
	private void addCategory(String category, int count) {
		AppLog.debug("list_add", "one category is added " + category + " and this cate count = " + count);
		CategoryItem item = new CategoryItem(this);
		if ("name_card".equalsIgnoreCase(category)) {
			item.title = getString(ImportStrings.category_contact) + " (" + count + ")";
			item.icon = ImportDrawables.list_icon_contact;
			addCategoryItem(item);
		} else if ("phonecall".equalsIgnoreCase(category)) {
			item.title = getString(ImportStrings.category_phonecall) + " (" + count + ")";
			item.icon = ImportDrawables.list_icon_phonecall;
			addCategoryItem(item);
		} else if ("sms".equalsIgnoreCase(category)) {
			item.title = getString(ImportStrings.category_sms) + " (" + count + ")";
			item.icon = ImportDrawables.list_icon_sms;
			addCategoryItem(item);
		} else if ("video".equalsIgnoreCase(category)) {
			item.title = getString(ImportStrings.category_video) + " (" + count + ")";
			item.icon = ImportDrawables.list_icon_video;
			addCategoryItem(item);
		} else if ("audio".equalsIgnoreCase(category)) {
			item.title = getString(ImportStrings.category_audio) + " (" + count + ")";
			item.icon = ImportDrawables.list_icon_audio;
			addCategoryItem(item);
		} else if ("image".equalsIgnoreCase(category)) {
			item.title = getString(ImportStrings.category_image) + " (" + count + ")";
			item.icon = ImportDrawables.list_icon_image;
			addCategoryItem(item);
		} else if ("app".equalsIgnoreCase(category)) {
			item.title = getString(ImportStrings.category_app) + " (" + count + ")";
			item.icon = ImportDrawables.list_icon_app;
			item.type = "app";
			addCategoryItem(item);
		}
	}

	/**
	 * Creates the list adapter on first use and attaches it only if the list holds another
	 * adapter. Inserting at index 0 puts the most recently finished category at the top.
	 */
	private void addCategoryItem(CategoryItem item) {
		if (listAdapter == null) {
			listAdapter = new CompleteItemAdapter(this, getActivity());
		}
		if (categoryList.getAdapter() != listAdapter) {
			categoryList.setAdapter(listAdapter);
		}
		listAdapter.items.add(0, item);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.trace("test", "ReduplicateFragment onResume----------");
		PageTracker.pageStart("ReduplicateFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.pageEnd("ReduplicateFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The bus is unregistered before the TransferManager stops, so no late event reaches a
		// destroyed fragment.
		EventBus.getDefault().unregister(this);
		if (transferManager != null) {
			transferManager.stop();
		}
		AppLog.trace("test", "ReduplicateFragment onDestroy----------");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppLog.trace("test", "ReduplicateFragment onDetach----------");
	}

	@Override
	public void onStop() {
		super.onStop();
		AppLog.trace("test", "ReduplicateFragment onStop----------");
	}

	/**
	 * Each start creates a new TransferManager that replaces the previous reference. The button is
	 * hidden before the sync message goes out, so the user cannot start a second exchange.
	 */
	public void startTransfer() {
		transferManager = new TransferManager(AppContext.getContext());
		transferManager.start();
		transferring = true;
		startButton.setVisibility(View.GONE);
		startButton.setEnabled(false);
		startButton.setText(getString(ImportStrings.transferring));
		startTransferAndNotify();
	}

	/**
	 * Parameter order is contact, sms, app, photo, audio, video, phonecall, which differs from the
	 * setter order. startTransferAndNotify passes the flags in this same order, so both must
	 * change together. The message is sent as its toString() form.
	 */
	private String buildSyncMessage(boolean startContact, boolean startSms, boolean startApp, boolean startPhoto, boolean startAudio, boolean startVideo, boolean startPhoneCall) {
		SyncMessage msg = new SyncMessage();
		msg.setCode("new_version_code");
		msg.setIp(ApAddressUtil.getLocalIp(getActivity()));
		msg.setNickname(AppConfig.getNickname());
		msg.setContact(startContact);
		msg.setSms(startSms);
		msg.setPhonecall(startPhoneCall);
		msg.setPhotos(startPhoto);
		msg.setVideos(startVideo);
		msg.setAudios(startAudio);
		msg.setApp(startApp);
		return msg.toString();
	}

	private void startTransferAndNotify() {
		MessageSender.send(buildSyncMessage(contactSelected, smsSelected, appSelected, imageSelected, audioSelected, videoSelected, phonecallSelected));
		showProgressDialog(ImportStrings.sync_waiting);
	}

	/**
	 * Used when a category has nothing to import. updateProgress(0, 0) fills the bar to 100, the
	 * processing state is cleared, and a row with count 0 is added.
	 */
	private void startCategory(String category) {
		updateProgress(0, 0);
		ExchangeManager.getInstance().setProcessing(false);
		addCategory(category, 0);
	}

	/**
	 * For the three imported categories, a zero count also clears the pending flag, so
	 * isTransferring() does not wait for an import that will never start.
	 */
	private void updateTransferCount(String key, int count) {
		AppLog.debug("transfer", "transferCateCount cate =" + key + ",count = " + count);
		if (key.equalsIgnoreCase("name_card")) {
			nameCardCount = count;
			if (count == 0) {
				nameCardChecked = false;
			}
		}
		if (key.equalsIgnoreCase("phonecall")) {
			phonecallCount = count;
			if (count == 0) {
				phonecallChecked = false;
			}
		}
		if (key.equalsIgnoreCase("sms")) {
			smsCount = count;
			if (count == 0) {
				smsChecked = false;
			}
		}
		if (key.equalsIgnoreCase("video")) {
			videoCount = count;
		}
		if (key.equalsIgnoreCase("audio")) {
			audioCount = count;
		}
		if (key.equalsIgnoreCase("image")) {
			imageCount = count;
		}
		if (key.equalsIgnoreCase("app")) {
			appCount = count;
		}
	}

	/**
	 * After the app category ends and its row is added, the received app files are deleted through
	 * FileUtil.
	 */
	private void deleteAppFiles() {
		List<FileInformation> list = ExchangeManager.getInstance().getCategoryFiles("app");
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				FileInformation info = list.get(i);
				FileUtil.deleteFile(getActivity(), info.filePath);
			}
		}
	}

	/**
	 * Animates only when the color actually changes. paintColor is updated after the event is
	 * posted, so the StatusBarEvent carries the old color and then the new one.
	 */
	private void setPaintColor(int color) {
		if (revealView.getPaintColor() != color) {
			revealView.setPaintColor(color);
			revealView.show(revealView, new SetBackgroundColorListener(this, color));
			postStatusBarEvent(paintColor, color);
			paintColor = color;
		}
	}

	private void postStatusBarEvent(int from, int to) {
		EventBus.getDefault().post(new StatusBarEvent(from, to));
	}

	/**
	 * Integer percentage; for example, 3 of 8 gives 300 / 8 = 37. A total of 0 shows 100, which
	 * marks an empty category as complete and avoids dividing by zero.
	 */
	private void updateProgress(int finishedCount, int totalCount) {
		countText.setText("" + finishedCount);
		if (totalCount == 0) {
			transferProgress.setProgress(100);
		} else {
			transferProgress.setProgress(finishedCount * 100 / totalCount);
		}
	}

	/**
	 * For media and apps, progress is ignored until a non-zero count has arrived; otherwise
	 * updateProgress would show 100 for a total of 0.
	 */
	private void updateCategoryProgress(String cate, int count) {
		// Contacts, call logs and SMS report their progress through their own save events
		if (cate.equalsIgnoreCase("name_card") || cate.equalsIgnoreCase("phonecall") || cate.equalsIgnoreCase("sms")) {
		} else if (cate.equalsIgnoreCase("video")) {
			if (videoCount != 0) {
				updateProgress(count, videoCount);
			}
		} else if (cate.equalsIgnoreCase("audio")) {
			if (audioCount != 0) {
				updateProgress(count, audioCount);
			}
		} else if (cate.equalsIgnoreCase("image")) {
			if (imageCount != 0) {
				updateProgress(count, imageCount);
			}
		} else if (cate.equalsIgnoreCase("app")) {
			if (appCount != 0) {
				updateProgress(count, appCount);
			}
		}
	}

	/**
	 * Imports only the first file listed for the category. Returns true only when an import was
	 * actually started, and callers store that as the pending flag.
	 */
	private boolean checkTransferResult(String category) {
		boolean result = false;
		List<FileInformation> list = ExchangeManager.getInstance().getFileMap().get(category);
		if (list != null && list.size() > 0 && transferManager != null) {
			transferManager.importFile(list.get(0));
			result = true;
		}
		return result;
	}

	/**
	 * Each known category sets its color, icon and caption and resets the counter and bar to zero.
	 * Unknown keys leave the view unchanged.
	 */
	private void onCategoryStart(String cate) {
		if ("name_card".equalsIgnoreCase(cate)) {
			setPaintColor(categoryColors[0]);
			countText.setText("0");
			setCountText(ImportDrawables.progress_icon_contact, ImportStrings.category_contact);
			transferProgress.setProgress(0);
		} else if ("phonecall".equalsIgnoreCase(cate)) {
			setPaintColor(categoryColors[1]);
			countText.setText("0");
			setCountText(ImportDrawables.progress_icon_phonecall, ImportStrings.category_phonecall);
			transferProgress.setProgress(0);
		} else if ("sms".equalsIgnoreCase(cate)) {
			setPaintColor(categoryColors[2]);
			countText.setText("0");
			setCountText(ImportDrawables.progress_icon_sms, ImportStrings.category_sms);
			transferProgress.setProgress(0);
		} else if ("video".equalsIgnoreCase(cate)) {
			setPaintColor(categoryColors[3]);
			countText.setText("0");
			setCountText(ImportDrawables.progress_icon_video, ImportStrings.category_video);
			transferProgress.setProgress(0);
		} else if ("audio".equalsIgnoreCase(cate)) {
			setPaintColor(categoryColors[4]);
			countText.setText("0");
			setCountText(ImportDrawables.progress_icon_audio, ImportStrings.category_audio);
			transferProgress.setProgress(0);
		} else if ("image".equalsIgnoreCase(cate)) {
			setPaintColor(categoryColors[5]);
			countText.setText("0");
			setCountText(ImportDrawables.progress_icon_image, ImportStrings.category_image);
			transferProgress.setProgress(0);
		} else if ("app".equalsIgnoreCase(cate)) {
			setPaintColor(categoryColors[6]);
			countText.setText("0");
			setCountText(ImportDrawables.progress_icon_app, ImportStrings.category_app);
			transferProgress.setProgress(0);
		}
	}

	// Asks the user to make this app the default SMS app if it is not already; if it is, the SMS
	// import starts at once, as onActivityResult starts it once the request is accepted
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void checkSmsDefault(String packageName) {
		// The stored default package is refreshed first, so a change made since the last read is
		// seen.
		DefaultSmsHelper.refreshDefaultSmsPackage();
		if (!TextUtils.equals(DefaultSmsHelper.getDefaultSmsPackage(), packageName)) {
			Intent intent = DefaultSmsHelper.createChangeDefaultIntent(packageName);
			this.startActivityForResult(intent, REQUEST_CHANGE_DEFAULT);
		} else {
			smsChecked = checkTransferResult("sms");
		}
	}

	/**
	 * For contacts and call logs, the import is attempted first; when the count is zero or less,
	 * an empty row is also shown. For SMS with data, Lollipop and later go through the default-app
	 * check, while older versions import at once. Media and app rows are added here directly with
	 * their counts.
	 */
	public void onCategoryEnd(String cate) {
		if (TextUtils.equals(cate, "name_card")) {
			nameCardChecked = checkTransferResult("name_card");
			if (nameCardCount <= 0) {
				startCategory("name_card");
			}
		} else if (TextUtils.equals(cate, "phonecall")) {
			phonecallChecked = checkTransferResult("phonecall");
			if (phonecallCount <= 0) {
				startCategory("phonecall");
			}
		} else if (TextUtils.equals(cate, "sms")) {
			if (smsCount <= 0) {
				startCategory("sms");
				smsChecked = false;
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					checkSmsDefault(AppContext.getContext().getPackageName());
				} else {
					smsChecked = checkTransferResult("sms");
				}
			}
		} else if (TextUtils.equals(cate, "image")) {
			if (imageCount <= 0) {
				updateProgress(0, 0);
			}
			addCategory("image", imageCount);
		} else if (TextUtils.equals(cate, "video")) {
			if (videoCount <= 0) {
				updateProgress(0, 0);
			}
			addCategory("video", videoCount);
		} else if (TextUtils.equals(cate, "audio")) {
			if (audioCount <= 0) {
				updateProgress(0, 0);
			}
			addCategory("audio", audioCount);
		} else if (TextUtils.equals(cate, "app")) {
			if (appCount <= 0) {
				updateProgress(0, 0);
			}
			addCategory("app", appCount);
			deleteAppFiles();
		}
	}

	/**
	 * Order: stop the transfer, return the default SMS role, send "all_finished" and then "END"
	 * through CloneProgressHandler, and only then switch the screen.
	 */
	private void onAllFinished(boolean stopped) {
		if (transferManager != null) {
			transferManager.stop();
		}
		transferring = false;
		DefaultSmsHelper.restoreDefaultSmsApp(getActivity());
		CloneProgressHandler.send("all_finished");
		CloneProgressHandler.send("END");
		showFinishedState(stopped);
	}

	private void showFinishedState(boolean stopped) {
		// When the exchange was stopped, the finished color is skipped, so the reveal keeps the
		// last category's color.
		if (!stopped) {
			setPaintColor(categoryColors[7]);
		}
		transferProgress.setProgress(100);
		titleText.setText(ImportStrings.transfer_finished_title);
		countText.setText(ImportStrings.transfer_done);
		categoryList.setVisibility(View.VISIBLE);
		categoryList.setFocusable(true);
		doneText.setVisibility(View.VISIBLE);

		setCountText(ImportDrawables.progress_icon_contact, ImportStrings.category_contact);
		progressLayout.setVisibility(View.GONE);
		doneImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches to the transfer view. paintColor starts from the initial reveal color, so the first
	 * status bar event goes from that color. Priority is contact, phonecall, sms, image, video,
	 * audio, app, which is not the order of categoryColors. With nothing selected, color stays 0
	 * and the progress area is left alone.
	 */
	public void restoreState() {
		dismissDialog();
		selectLayout.setVisibility(View.GONE);
		transferLayout.setVisibility(View.VISIBLE);
		categoryList.setVisibility(View.VISIBLE);
		categoryList.setFocusable(true);
		doneText.setVisibility(View.GONE);
		paintColor = getResources().getColor(ImportColors.reveal_initial);

		int categoryIcon = 0;
		int titleRes = 0;
		int color = 0;
		// Show the first selected category
		if (contactSelected) {
			color = categoryColors[0];
			titleRes = ImportStrings.category_contact;
			categoryIcon = ImportDrawables.progress_icon_contact;
		} else if (phonecallSelected) {
			color = categoryColors[1];
			titleRes = ImportStrings.category_phonecall;
			categoryIcon = ImportDrawables.progress_icon_phonecall;
		} else if (smsSelected) {
			color = categoryColors[2];
			titleRes = ImportStrings.category_sms;
			categoryIcon = ImportDrawables.progress_icon_sms;
		} else if (imageSelected) {
			color = categoryColors[5];
			titleRes = ImportStrings.category_image;
			categoryIcon = ImportDrawables.progress_icon_image;
		} else if (videoSelected) {
			color = categoryColors[3];
			titleRes = ImportStrings.category_video;
			categoryIcon = ImportDrawables.progress_icon_video;
		} else if (audioSelected) {
			color = categoryColors[4];
			titleRes = ImportStrings.category_audio;
			categoryIcon = ImportDrawables.progress_icon_audio;
		} else if (appSelected) {
			color = categoryColors[6];
			titleRes = ImportStrings.category_app;
			categoryIcon = ImportDrawables.progress_icon_app;
		}

		if (color != 0) {
			setPaintColor(color);

			countText.setText("0");
			transferProgress.setProgress(0);
			progressLayout.setVisibility(View.VISIBLE);
			doneImage.setVisibility(View.GONE);
			setCountText(categoryIcon, titleRes);
		}
	}

	/**
	 * The dialog is built once and later calls only change its text. It cannot be cancelled and
	 * does not auto-dismiss, so ReduplicateDialogCallback decides what the cancel button does.
	 */
	public void showProgressDialog(int resId) {
		if (progressDialog == null)
			progressDialog = new MaterialDialog.Builder(activity, AlertDialog.THEME_TRADITIONAL)
					.content(resId)
					.contentColorRes(ImportColors.dialog_text)
					.negativeText(ImportStrings.cancel)
					.negativeColorRes(ImportColors.accent)
					.progress(true, 0)
					.widgetColorRes(ImportColors.accent)
					.progressIndeterminateStyle(false)
					.cancelable(false)
					.autoDismiss(false)
					.onNegative(new ReduplicateDialogCallback(this))
					.build();
		progressDialog.setContent(resId);
		if (!progressDialog.isShowing()) progressDialog.show();
	}
}
