/*
 * Shows the user's share links in two tabbed lists and opens a chosen link as a file preview, a
 * shared folder or a workflow start. The tabs, pull-to-refresh and viewReady all pick the list
 * through SharedLinksPresenter.setSharedLinkType. The presenter answers with loadList, loadMore,
 * endOfList or onLoadingListFailed, and the fragment pushes that data into SharedItemsAdapter. A
 * row tap reaches openLink, which opens a details dialog that the presenter fills through
 * showLinkDetails. Its positive button hands the link key to DeepLinkPresenter, which calls back
 * to launch an activity, ask for a password or report why the link cannot be opened.
 */
package com.valbetec.dms.view.fragments;

import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.rey.material.widget.ProgressView;
import com.valbetec.dms.Constants;
import com.valbetec.dms.R;
import com.valbetec.dms.pojos.PreviewInfo;
import com.valbetec.dms.pojos.ShareLink;
import com.valbetec.dms.pojos.WorkflowAvailableWorkflowInstance;
import com.valbetec.dms.presenter.DeepLinkPresenterImpl;
import com.valbetec.dms.presenter.SharedLinksPresenterImpl;
import com.valbetec.dms.presenter.interfaces.DeepLinkPresenter;
import com.valbetec.dms.presenter.interfaces.SharedLinksPresenter;
import com.valbetec.dms.view.AdvancedPreviewActivity;
import com.valbetec.dms.view.InitiateWorkflowActivity;
import com.valbetec.dms.view.SharedFolderActivity;
import com.valbetec.dms.view.adapters.SharedItemsAdapter;
import com.valbetec.dms.view.interfaces.DeepLinkView;
import com.valbetec.dms.view.interfaces.PreviewContainerView;
import com.valbetec.dms.view.interfaces.SharedLinksView;
import com.valbetec.dms.view.misc.ViewHelper;

import java.util.List;

public class SharedFragment extends Fragment implements SharedLinksView, SharedLinksView.OpenShareLinkListener,
        DeepLinkView {

    /**
     * Used by both the RecyclerView and the scroll listener to measure how far the list is
     * scrolled; created in initViews.
     */
    private LinearLayoutManager manager;
    private SwipeRefreshLayout refreshLayout;
    private TabLayout tabLayout;
    private RecyclerView sharedList;
    private SharedItemsAdapter adapter;
    private ProgressView progressView;


    /**
     * Rebuilt on each openLink when none is showing; later presenter callbacks touch it only while
     * it is still showing, so late answers never reopen a closed dialog.
     */
    private MaterialDialog shareLinkDetailsDialog;
    /**
     * Password prompt for protected links; set to null after a successful open or onDestroyView,
     * so the next request builds a fresh dialog.
     */
    private MaterialDialog linkPasswordDialog;
    private SharedLinksPresenter presenter;
    private DeepLinkPresenter deepLinkPresenter;

    /**
     * Type of the last selected tab, handed to the adapter in loadList so rows are drawn for the
     * list they belong to.
     */
    private Constants.SharedLinkType currentType = Constants.SharedLinkType.SHARED_WITH_ME;
    /**
     * Set when a scroll near the end asks for the next page and cleared by loadList, loadMore or
     * onLoadingListFailed, so the many scroll events fired near the end send only one request at a
     * time.
     */
    private boolean loading = false;


    /**
     * Creates the fragment with an empty arguments bundle; callers use this rather than the
     * constructor.
     */
    public static SharedFragment newInstance(){
        Bundle arguments = new Bundle();
        SharedFragment fragment = new SharedFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields outlive configuration changes while the view is rebuilt,
        // which is why onViewCreated recreates the presenters, views and adapter every time.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_of_shared_items, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both presenters get this fragment as their callback view and are replaced on each new
        // view, so callbacks always reach the current widgets.
        presenter = new SharedLinksPresenterImpl(this);
        deepLinkPresenter = new DeepLinkPresenterImpl(this);

        initViews(view);

        // Needs initViews to have run first, because it is what creates manager and adapter.
        sharedList.setLayoutManager(manager);
        sharedList.setAdapter(adapter);

        // The presenter is told which list to show only through setSharedLinkType; the tab
        // listener, pull-to-refresh and viewReady use the same call.
        presenter.setSharedLinkType(Constants.SharedLinkType.SHARED_WITH_ME);
        // A new view starts on the first tab, so the retained type follows it.
        currentType = Constants.SharedLinkType.SHARED_WITH_ME;

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The last tab means links shared by me and any other position means links shared
                // with me; with two tabs, position 1 gives SHARED_BY_ME and position 0 gives
                // SHARED_WITH_ME.
                if (tab.getPosition() == tabLayout.getTabCount() - 1) {
                    presenter.setSharedLinkType(Constants.SharedLinkType.SHARED_BY_ME);
                    currentType = Constants.SharedLinkType.SHARED_BY_ME;
                } else {
                    presenter.setSharedLinkType(Constants.SharedLinkType.SHARED_WITH_ME);
                    currentType = Constants.SharedLinkType.SHARED_WITH_ME;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        refreshLayout.setColorSchemeResources(R.color.primaryColor);
        // Pull-to-refresh re-sends the selected tab's type through viewReady; the spinner stops in
        // dismissProgress.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewReady();
            }
        });

        sharedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = manager.getItemCount();
                int visibleItemCount = manager.getChildCount();
                int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
                // True once the last item is on screen: with 20 items, 5 visible and the first
                // visible at 15, 15 + 5 >= 20 asks for more; at first visible 14 it does not.
                if(firstVisibleItemPosition + visibleItemCount >= totalItemCount){
                    if(!loading){
                        loading = true;
                        presenter.onScrolledBottom();
                    }
                }
            }
        });

        presenter.setSharedLinkType(Constants.SharedLinkType.SHARED_WITH_ME);

    }

    private void initViews(View rootView){
        refreshLayout = rootView.findViewById(R.id.shared_items_refresh_layout);
        progressView = rootView.findViewById(R.id.listing_progress);
        tabLayout = rootView.findViewById(R.id.shared_items_tab);
        sharedList = rootView.findViewById(R.id.shared_items_list);
        manager = new LinearLayoutManager(getContext());
        // The fragment is passed as OpenShareLinkListener, so row taps come back to openLink.
        adapter = new SharedItemsAdapter(getActivity(), this);
    }

    @Override
    public void openLink(ShareLink shareLink) {
        // Taps are ignored while a details dialog is already up, so a second tap neither stacks
        // dialogs nor sends a second request.
        if(shareLinkDetailsDialog==null || !shareLinkDetailsDialog.isShowing()) {
            // showLinkDetails later shows the labels of this custom layout and hides its progress
            // view once the presenter has the details.
            shareLinkDetailsDialog = new MaterialDialog.Builder(getActivity())
                    .title(shareLink.getResourceName())
                    .customView(R.layout.dialog_layout_share_link_details, true)
                    .autoDismiss(true)
                    .build();

            shareLinkDetailsDialog.show();

            // The presenter answers with showLinkDetails on success or failedToOpenLink with a
            // message to show.
            presenter.openLink(shareLink);
        }
    }

    @Override
    public void failedToOpenLink(String msg) {
        // Closes the pending details dialog before the error toast so no empty dialog is left
        // behind.
        if(shareLinkDetailsDialog != null && shareLinkDetailsDialog.isShowing()) {
            shareLinkDetailsDialog.dismiss();
        }
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLinkDetails(final ShareLink shareLink) {
        // Does nothing if the user closed the dialog before the details arrived.
        if(shareLinkDetailsDialog != null && shareLinkDetailsDialog.isShowing()){
            View customView = shareLinkDetailsDialog.getCustomView();
            if(customView!=null) {
                TextView sharedOnLbl = customView.findViewById(R.id.shared_on);
                TextView sharedByLbl = customView.findViewById(R.id.shared_by);
                TextView linkValueLbl = customView.findViewById(R.id.link_value);
                TextView sharedOnValue = customView.findViewById(R.id.link_details_shared_on);
                TextView sharedByValue = customView.findViewById(R.id.link_details_shared_by);
                TextView linkValue = customView.findViewById(R.id.link_details_link_value);
                ProgressView dialogProgress = customView.findViewById(R.id.dialog_progress);

                // ViewHelper.nameRevert picks the name order: for first name Ana and last name
                // Ruiz it shows "Ruiz Ana" when true and "Ana Ruiz" otherwise.
                sharedByValue.setText(ViewHelper.nameRevert(getActivity()) ? String.format("%s %s", shareLink.createdByLastName, shareLink.createdByFirstName)
                        : String.format("%s %s", shareLink.createdByFirstName, shareLink.createdByLastName));
                sharedOnValue.setText(ViewHelper.formatDate(shareLink.getSharedDate()));
                linkValue.setText(shareLink.getLink());

                sharedOnLbl.setVisibility(View.VISIBLE);
                sharedByLbl.setVisibility(View.VISIBLE);
                linkValueLbl.setVisibility(View.VISIBLE);
                sharedOnValue.setVisibility(View.VISIBLE);
                sharedByValue.setVisibility(View.VISIBLE);
                linkValue.setVisibility(View.VISIBLE);
                dialogProgress.setVisibility(View.INVISIBLE);

                // The positive button's text follows the resource type; a type outside these three
                // cases gets no text here, though the listener below is still attached.
                switch (shareLink.getResourceType()) {
                    case FILE:
                        shareLinkDetailsDialog.setActionButton(DialogAction.POSITIVE, R.string.open_preview);
                        break;
                    case FOLDER:
                        shareLinkDetailsDialog.setActionButton(DialogAction.POSITIVE, R.string.go_to_location);
                        break;
                    case WORKFLOW:
                        shareLinkDetailsDialog.setActionButton(DialogAction.POSITIVE, R.string.start_workflow);
                        break;
                }

                shareLinkDetailsDialog.getActionButton(DialogAction.POSITIVE)
                        .setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));

                shareLinkDetailsDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button turns grey, reads please wait and is disabled so a
                                // second click cannot start a second parse; nothing in this method
                                // enables it again.
                                shareLinkDetailsDialog.getActionButton(DialogAction.POSITIVE).setText(R.string.pleaseWait);
                                shareLinkDetailsDialog.getActionButton(DialogAction.POSITIVE)
                                        .setTextColor(getResources()
                                                .getColor(R.color.secondaryTextColor));
                                shareLinkDetailsDialog.getActionButton(DialogAction.POSITIVE)
                                        .setEnabled(false);

                                // The link key is read from the "key" query parameter. The first
                                // attempt passes no password, and the presenter may then ask for
                                // one through requestPasswordFromUser.
                                String key = new UrlQuerySanitizer(shareLink.getLink()).getValue("key");
                                deepLinkPresenter.parseUrlWithKey(key, null);
                            }
                        }
                );

                // Only public links get a neutral share button, which sends the link as plain text
                // through a chooser with the resource name in the subject.
                if (shareLink.isPublic()) {
                    shareLinkDetailsDialog.setActionButton(DialogAction.NEUTRAL, R.string.share);
                    shareLinkDetailsDialog.getActionButton(DialogAction.NEUTRAL)
                            .setTextColor(ContextCompat.getColor(getActivity(), R.color.primaryColor));

                    shareLinkDetailsDialog.getActionButton(DialogAction.NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.please_find_the_link_to, shareLink.getResourceName()));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink.getLink());
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_link_to)));
                        }
                    });
                }

                shareLinkDetailsDialog.show();
            }
        }
    }

    @Override
    public void viewReady() {
        // Position 0 maps to SHARED_WITH_ME and every other position to SHARED_BY_ME, so
        // refreshing keeps the tab the user is on.
        presenter.setSharedLinkType(tabLayout.getSelectedTabPosition()==0 ? Constants.SharedLinkType.SHARED_WITH_ME : Constants.SharedLinkType.SHARED_BY_ME);
    }

    @Override
    public void emptyList() {
        // Turns off the has-more flag without touching the items already shown.
        adapter.setHasMoreItems(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clearList() {
        adapter.clearList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadList(List<ShareLink> list) {
        loading = false;
        // The parent, when there is one, must be a FileFolderFragment for this cast to succeed.
        if(getParentFragment()!=null)
            ((FileFolderFragment)getParentFragment()).showRetrySnackbar(false, false);
        adapter.setItems(list);
        adapter.setHasMoreItems(true);
        adapter.setCurrentType(currentType);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void loadMore(List<ShareLink> list) {
        loading = false;
        if(getParentFragment()!=null)
            ((FileFolderFragment)getParentFragment()).showRetrySnackbar(false, false);
        adapter.addItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void endOfList() {
        adapter.setHasMoreItems(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadingListFailed(String msg) {
        loading = false;
        if(getParentFragment()!=null)
            ((FileFolderFragment)getParentFragment()).showRetrySnackbar(true, msg.equals("No Internet!"));
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        progressView.start();
    }

    @Override
    public void dismissProgress() {
        refreshLayout.setRefreshing(false);
        progressView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void openDeepLinkFilePreview(PreviewInfo previewInfo, String key, String password) {
        if (shareLinkDetailsDialog != null && shareLinkDetailsDialog.isShowing()) {
            shareLinkDetailsDialog.dismiss();
        }
        Intent intent = new Intent(getActivity(), AdvancedPreviewActivity.class);
        intent.putExtra("previewMode", PreviewContainerView.PreviewMode.SHARED_FILE);
        intent.putExtra("PreviewInfoKey", previewInfo);
        intent.putExtra("linkKey", key);

        // Nulling the field makes the next password request build a new dialog rather than reuse
        // this one.
        if (linkPasswordDialog != null && linkPasswordDialog.isShowing()) {
            linkPasswordDialog.dismiss();
            linkPasswordDialog = null;
        }

        startActivity(intent);

    }

    @Override
    public void openWorkflowInitiation(WorkflowAvailableWorkflowInstance availableWorkflow){
        if(shareLinkDetailsDialog!=null && shareLinkDetailsDialog.isShowing()){
            shareLinkDetailsDialog.dismiss();
        }

        Intent intent = new Intent(getActivity(), InitiateWorkflowActivity.class);
        intent.putExtra("AVAILABLE_WKF", availableWorkflow);
        intent.putExtra("DeepLinkMode", true);

        if(linkPasswordDialog!=null && linkPasswordDialog.isShowing()) {
            linkPasswordDialog.dismiss();
            linkPasswordDialog = null;
        }

        startActivity(intent);
    }

    @Override
    public void openSharedFolder(String key, String rootFolderId, String password){
        if(shareLinkDetailsDialog!=null && shareLinkDetailsDialog.isShowing()){
            shareLinkDetailsDialog.dismiss();
        }

        Intent intent = new Intent(getActivity(), SharedFolderActivity.class);
        // This extra is spelled "linkkey", unlike the "linkKey" extra of the preview intent; each
        // activity reads its own spelling.
        intent.putExtra("linkkey", key);
        intent.putExtra("rootFolderId", rootFolderId);
        // The password the link was opened with, null when it needs none.
        intent.putExtra("password", password);

        if(linkPasswordDialog!=null && linkPasswordDialog.isShowing()) {
            linkPasswordDialog.dismiss();
            linkPasswordDialog = null;
        }

        startActivity(intent);

    }

    /**
     * The dialog is reused only while it is showing (a wrong password asks again for the same key);
     * otherwise a new one is built, whose OK handler sends the key of this call.
     */
    @Override
    public void requestPasswordFromUser(final String key) {
        if (linkPasswordDialog == null || !linkPasswordDialog.isShowing()) {

            linkPasswordDialog = new MaterialDialog.Builder(getActivity())
                    .customView(R.layout.dialog_layout_link_password, false)
                    .positiveText(R.string.ok)
                    .positiveColorRes(R.color.primaryColor)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The password entered is read from the custom layout each time OK is
                            // pressed.
                            View customView = linkPasswordDialog.getCustomView();
                            TextInputEditText tietLinkPassword = customView.findViewById(R.id.tiet_link_password);
                            String password = tietLinkPassword.getText().toString();

                            // An empty field only shows a toast; because autoDismiss is off, the
                            // dialog stays open for another try.
                            if (password != null && !password.isEmpty()) {
                                ProgressView pvLinkPassword =
                                        customView.findViewById(R.id.link_password_progress);
                                pvLinkPassword.setVisibility(View.VISIBLE);

                                // Input and OK are disabled while the presenter checks the
                                // password; passwordIncorrect enables them again.
                                tietLinkPassword.setEnabled(false);
                                linkPasswordDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
                                deepLinkPresenter.parseUrlWithKey(key, password);
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.password_empty, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    })
                    .negativeText(R.string.cancel)
                    .negativeColorRes(R.color.md_grey_800)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // With cancelable(false) set below, this Cancel button and a
                            // successful open are the only ways the dialog closes.
                            linkPasswordDialog.dismiss();
                        }
                    })
                    .autoDismiss(false).cancelable(false)
                    .build();
        }

        linkPasswordDialog.show();
    }

    @Override
    public void cannotAccessLink(DeepLinkView.LinkExpiry linkExpiry) {
        if (shareLinkDetailsDialog != null && shareLinkDetailsDialog.isShowing()) {
            shareLinkDetailsDialog.dismiss();
        }
        String title;
        String message;

        switch (linkExpiry) {
            case LINK_NOT_FOUND:
                title = getString(R.string.link_not_found);
                message = getString(R.string.link_not_found_msg);
                break;
            case LINK_EXPIRED:
                title = getString(R.string.link_expired);
                message = getString(R.string.link_expired_msg);
                break;
            case PROJECT_FROZEN:
                title = getString(R.string.link_project_frozen);
                message = getString(R.string.link_project_frozen_msg);
                break;
            case FILE_NOT_FOUND:
                title = getString(R.string.link_file_not_found);
                message = getString(R.string.link_file_not_found_msg);
                break;
            case FOLDER_NOT_FOUND:
                title = getString(R.string.link_folder_not_found);
                message = getString(R.string.link_folder_not_found_msg);
                break;
            case WORKFLOW_NOT_FOUND:
                title = getString(R.string.link_wkf_not_found);
                message = getString(R.string.link_wkf_not_found_msg);
                break;
            case PERMISSION_DENIED:
                title = getString(R.string.link_permission_denied);
                message = getString(R.string.link_permission_denied_msg);
                break;
            default:
                title = getString(R.string.link_default_failure_title);
                message = getString(R.string.wrong_message);
                break;
        }

        // The error dialog is not kept in a field, so nothing here dismisses it, and
        // cancelable(false) means a back press does not close it.
        new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.md_grey_800)
                .cancelable(false)
                .build().show();

    }

    @Override
    public void passwordIncorrect(String key) {
        if(linkPasswordDialog!=null && linkPasswordDialog.isShowing()){
            View customView = linkPasswordDialog.getCustomView();
            TextInputEditText tietLinkPassword = customView.findViewById(R.id.tiet_link_password);

            ProgressView pvLinkPassword = customView.findViewById(R.id.link_password_progress);
            pvLinkPassword.setVisibility(View.GONE);

            tietLinkPassword.setEnabled(true);
            linkPasswordDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        }

        Toast.makeText(getActivity().getApplicationContext(),
                R.string.incorrect_password,Toast.LENGTH_SHORT)
                .show();

        requestPasswordFromUser(key);


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The password dialog belongs to the activity going away; a later request builds a new one.
        if (linkPasswordDialog != null) {
            linkPasswordDialog.dismiss();
            linkPasswordDialog = null;
        }
    }

    @Override
    public void connectionFailed(boolean noInternet) {

    }
}
