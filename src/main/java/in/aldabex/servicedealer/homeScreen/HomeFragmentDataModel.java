/*
 * Models the home reply as nested read-only holders: a notification count, critical lists for
 * service requests, job cards and events, training entries, one special offer image, and
 * per-service update counts. The top-level sections start as empty objects or lists, so a reply
 * that lacks a section still gives something to read. The three sections inside CriticalList have
 * no such default and can be null.
 */
package in.aldabex.servicedealer.homeScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's data, as the home-activity request returns it (Gson model).
 */
public class HomeFragmentDataModel {
    private int notification_count;
    private CriticalList critical_list = new CriticalList();
    private List<Training> trainings = new ArrayList<>();
    private SpecialOffer special_offer = new SpecialOffer();
    private Updates updates = new Updates();

    public int getNotification_count() {
        return notification_count;
    }

    public CriticalList getCritical_list() {
        return critical_list;
    }

    public List<Training> getTrainings() {
        return trainings;
    }

    public SpecialOffer getSpecial_offer() {
        return special_offer;
    }

    public Updates getUpdates() {
        return updates;
    }

    /** The latest pending items of each kind. */
    public static class CriticalList {
        /**
         * These have no defaults, so a reply without one of these keys leaves that getter
         * returning null.
         */
        private CriticalSection service_request, job_card, events;

        public CriticalSection getService_request() {
            return service_request;
        }

        public CriticalSection getJob_card() {
            return job_card;
        }

        public CriticalSection getEvents() {
            return events;
        }
    }

    public static class CriticalSection {
        /**
         * Starts empty, so a section that is present but has no "list" reads as having no items.
         */
        private List<CriticalItem> list = new ArrayList<>();

        public List<CriticalItem> getList() {
            return list;
        }
    }

    public static class CriticalItem {
        private String title, event_id;

        public String getTitle() {
            return title;
        }

        public String getEvent_id() {
            return event_id;
        }
    }

    public static class Training {
        private String image, title, description;

        public String getImage() {
            return image;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class SpecialOffer {
        private String image;

        public String getImage() {
            return image;
        }
    }

    /** The number of new items of each service, shown as the icons' badges. */
    public static class Updates {
        /**
         * Plain ints default to 0, so a service that is missing from the reply reads as zero new
         * items. The getter names keep the reply's keys as they are, including enquires.
         */
        private int service_request, job_card, enquires, events, spare_parts, catalogue, training;

        public int getService_request() {
            return service_request;
        }

        public int getJob_card() {
            return job_card;
        }

        public int getEnquires() {
            return enquires;
        }

        public int getEvents() {
            return events;
        }

        public int getSpare_parts() {
            return spare_parts;
        }

        public int getCatalogue() {
            return catalogue;
        }

        public int getTraining() {
            return training;
        }
    }
}
