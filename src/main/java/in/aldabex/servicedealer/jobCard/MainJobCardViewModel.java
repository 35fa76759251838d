/*
 * Groups the whole closed card in one reply, so its view tabs are filled without a fetch per tab.
 */
package in.aldabex.servicedealer.jobCard;

/**
 * The reply of job-card/view for a closed card: its date and the three parts its tabs show, each
 * in the shape of the reply that the open card's tab fetches (main, open and close).
 */
public class MainJobCardViewModel {
    private int status;
    private String message;
    private String created_at;
    /**
     * Each part starts as an empty model, so a model that is never filled still returns non-null
     * parts.
     */
    private RepairJobCardDetailModel detail = new RepairJobCardDetailModel();
    private OpenJobCardMainModel open_jobcard = new OpenJobCardMainModel();
    private CloseJobCardMainModel close_jobcard = new CloseJobCardMainModel();

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public RepairJobCardDetailModel getDetail() {
        return detail;
    }

    public OpenJobCardMainModel getOpen_jobcard() {
        return open_jobcard;
    }

    public CloseJobCardMainModel getClose_jobcard() {
        return close_jobcard;
    }
}
