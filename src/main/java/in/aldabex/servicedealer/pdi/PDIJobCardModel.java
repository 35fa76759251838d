package in.aldabex.servicedealer.pdi;

import java.util.ArrayList;

/**
 * The reply of the PDI card fetch: the card's details for the PDI page, the PDI already recorded,
 * the saved observations, and the parts, cart and ordered items of the parts page.
 */
public class PDIJobCardModel {
    private int status;
    private String message;
    private String id, dealer_code, dealer_name, current_time, engine_number, serial_number, model;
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

    public String getId() {
        return id;
    }

    public String getDealer_code() {
        return dealer_code;
    }

    public String getDealer_name() {
        return dealer_name;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public String getEngine_number() {
        return engine_number;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public String getModel() {
        return model;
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
