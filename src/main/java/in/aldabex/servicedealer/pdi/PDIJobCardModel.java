/*
 * Maps the whole PDI card reply. Because it extends PdiDataModel, the card's own details at the
 * top level of the reply fill the inherited fields, while pdi_data holds the PDI recorded earlier.
 * The parts, cart and ordered-items parts are later split out and passed to the parts page.
 */
package in.aldabex.servicedealer.pdi;

import java.util.ArrayList;

/**
 * The reply of the PDI card fetch: the card's details for the PDI page (the fields of PdiDataModel),
 * the PDI already recorded, the saved observations, and the parts, cart and ordered items of the
 * parts page.
 */
public class PDIJobCardModel extends PdiDataModel {
    /**
     * PdiContainer treats only 1 as success; any other value makes it toast message instead.
     */
    private int status;
    private String message;
    /**
     * Unlike the lists below it has no default, so it stays null when the reply has no pdi_data.
     */
    private PdiDataModel pdi_data;
    private ArrayList<ObservationModel> observations = new ArrayList<>();
    private JobPartsMainModel job_parts = new JobPartsMainModel();
    private JobCardCartDetailModel cart_detail = new JobCardCartDetailModel();
    private ArrayList<JobCardCartItemModel> ordered_items = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PdiDataModel getPdi_data() {
        return pdi_data;
    }

    public ArrayList<ObservationModel> getObservations() {
        return observations;
    }

    public JobPartsMainModel getJob_parts() {
        return job_parts;
    }

    public JobCardCartDetailModel getCart_detail() {
        return cart_detail;
    }

    public ArrayList<JobCardCartItemModel> getOrdered_items() {
        return ordered_items;
    }
}
