/*
 * Holds one reply page: a numeric status and message, the page count and total, the statuses for
 * FilterAdapter and the rows for JobCardAdapter.
 */
package in.aldabex.servicedealer.jobCard;

import in.aldabex.servicedealer.common.models.IdValueModel;

import java.util.ArrayList;

/**
 * One page of the job-card list, with the statuses the filter sheet offers.
 */
public class JobCardListModel {
    private int status;
    private String message;
    private int pages;
    private int total;
    /**
     * Both lists start empty, so a model that is never filled still gives lists that loop over
     * nothing.
     */
    private ArrayList<IdValueModel> statuses = new ArrayList<>();
    private ArrayList<JobCardItemModel> jobs = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<IdValueModel> getStatuses() {
        return statuses;
    }

    public ArrayList<JobCardItemModel> getJobs() {
        return jobs;
    }
}
