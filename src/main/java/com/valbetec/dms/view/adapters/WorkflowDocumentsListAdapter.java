/*
 * Lists workflow files, one row each with the file name and the uploader's first and last name,
 * and passes a tap on a row to the presenter's checkPreview for that file. setFiles swaps in the
 * caller's list without notifying the RecyclerView, and getFiles returns that same list.
 */
package com.valbetec.dms.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbetec.dms.R;
import com.valbetec.dms.pojos.WorkflowFile;
import com.valbetec.dms.presenter.interfaces.TaskDocumentsPresenter;

import java.util.ArrayList;
import java.util.List;

public class WorkflowDocumentsListAdapter extends RecyclerView.Adapter<WorkflowDocumentsListAdapter.WorkflowFileHolder> {
    /**
     * Receives every row tap; onClick calls it without a null check, so it must be set for taps to
     * work.
     */
    private TaskDocumentsPresenter presenter;

    private List<WorkflowFile> files = new ArrayList<>();

    public WorkflowDocumentsListAdapter(TaskDocumentsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public WorkflowFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorkflowFileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_workflow_document, parent, false));
    }

    @Override
    public void onBindViewHolder(WorkflowFileHolder holder, int position) {
        holder.populate(files.get(position));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public void setFiles(List<WorkflowFile> files) {
        // Keeps the caller's list itself, and getFiles hands back that same object; the caller has
        // to notify the adapter after a change.
        this.files = files;
    }

    public List<WorkflowFile> getFiles() {
        return files;
    }

    class WorkflowFileHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        TextView uploadedBy;

        WorkflowFileHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.wkf_file_name);
            uploadedBy = itemView.findViewById(R.id.wkf_file_uploaded_by);
        }

        void populate(final WorkflowFile workflowFile) {
            fileName.setText(workflowFile.getFileName());
            // Two spaces separate first and last name; a null name part shows as the text null
            // through String.format.
            uploadedBy.setText(String.format("%s  %s", workflowFile.getUploadedByFirstName(), workflowFile.getUploadedByLastName()));

            // Replaced on every bind and bound to this row's file, so a recycled row previews the
            // file it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.checkPreview(workflowFile);
                }
            });
        }
    }
}
