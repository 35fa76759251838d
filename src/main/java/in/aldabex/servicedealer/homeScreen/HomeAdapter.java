/*
 * Builds a fixed six-row home screen in a RecyclerView, where each row's position is also its view
 * type. onCreateViewHolder inflates one layout per position. The icon, ad and bottom-pager holders
 * read homeData once, in their constructors. onBindViewHolder fills notification rows 1–3 with the
 * last item of each critical list and sets up the training carousel in row 5. Icon taps go out
 * through HomeNavigationListener.openTab with a tab index, while notification and thumbnail taps
 * add a fragment to R.id.container through the context cast to AppCompatActivity.
 */
package in.aldabex.servicedealer.homeScreen;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.aldabex.servicedealer.EscortDealerApplication;
import in.aldabex.servicedealer.R;
import in.aldabex.servicedealer.common.helpers.AppUtils;
import in.aldabex.servicedealer.events.EventDetailsFragment;
import in.aldabex.servicedealer.jobCard.JobCardListFragment;
import in.aldabex.servicedealer.serviceRequest.ServiceRequestFragment;
import in.aldabex.servicedealer.training.TrainingFragment;
import in.aldabex.servicedealer.widget.SidePeekViewPager;

/**
 * <h1>HomeAdapter Class</h1>
 * <p>
 * This class is used for Bind the values for each Row
 */

public final class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives openTab calls from the icon row; it is only called from ServiceIconsHolder.onClick.
     */
    HomeNavigationListener listener;
    /**
     * The data read by every holder and by TrainingPagerAdapter. It is held by reference, so each
     * getter call sees the object's current state, not a snapshot taken at construction.
     */
    HomeFragmentDataModel homeData;

    /**
     * Only stores the references; homeData is not read until holders are created or bound.
     */
    public HomeAdapter( Context context, HomeFragmentDataModel homeData,HomeNavigationListener listener) {

        this.context = context;
        this.listener = listener;
        this.homeData = homeData;

    }

    /**
     * Click handlers cast context to AppCompatActivity, so the adapter must be given an
     * instance of that class.
     */
    Context context;


    /**
     * One row for each view type 0–5. Adding a row means changing this count, onCreateViewHolder
     * and onBindViewHolder together, since all three assume the same positions.
     */
    @Override
    public int getItemCount() {
        return 6;
    }

    /**
     * Because getItemViewType returns the position, each case builds the holder for exactly one
     * row. Rows 1, 2 and 3 share the notification layout and differ only in what onBindViewHolder
     * puts into them.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null unless one of the cases 0–5 matches.
        RecyclerView.ViewHolder holder = null;

        View v;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case 0:
                v = inflater.inflate(R.layout.home_services_item, parent, false);
                holder = new ServiceIconsHolder(v);
                break;

            case 1:

                v = inflater.inflate(R.layout.notification_details, parent, false);
                holder = new NotificationHolder(v);
                break;

            case 2:

                v = inflater.inflate(R.layout.notification_details, parent, false);
                holder = new NotificationHolder(v);
                break;

            case 3:
                v = inflater.inflate(R.layout.notification_details, parent, false);
                holder = new NotificationHolder(v);
                break;

            case 4:
                v = inflater.inflate(R.layout.home_ad_item, parent, false);
                holder = new AdHolder(v);
                break;

            case 5:
                v = inflater.inflate(R.layout.home_bottom_pager, parent, false);
                holder = new BottomPagerHolder(v);
                break;

        }

        // Holders are kept from being reused for another position. The icon, ad and pager holders
        // apply their homeData only in their constructors, so each one stays tied to the row it
        // was built for.
        holder.setIsRecyclable(false);
        return holder;
    }

    /**
     * Switches on the position, not the view type; the two are equal here. Rows 0 and 4 have no
     * case because their holders fill themselves when constructed.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (position) {

            // Service request row: icon glyph, colour and backgrounds are set first, then the text
            // depends on whether the list has entries.
            case 1: {
                final NotificationHolder notificationHolder = (NotificationHolder) holder;
                notificationHolder.iconView.setText("\uE900");
                notificationHolder.iconView.setTextColor(Color.parseColor("#3550b6"));
                notificationHolder.iconView.setBackground(EscortDealerApplication.getInstance().getResources().getDrawable(R.drawable.service_request_circle_background));
                notificationHolder.descriptionContainer.setBackground(EscortDealerApplication.getInstance().getResources().getDrawable(R.drawable.service_request_notification_background));

                // Shows the title of the last list entry. For example, with three entries it reads
                // index 2. The tap handler is attached only in this branch, so an empty or missing
                // list leaves the container with only the fallback text and no click action.
                if(homeData.getCritical_list().getService_request() != null && homeData.getCritical_list().getService_request().getList().size()>0) {

                    notificationHolder.descriptionView.setText(homeData.getCritical_list().getService_request().getList().get(homeData.getCritical_list().getService_request().getList().size() - 1).getTitle());

                    notificationHolder.descriptionContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // homeData is read again at tap time. When non-null,
                            // ServiceRequestFragment is added over R.id.container with a
                            // back-stack entry named after its class, so Back removes it and
                            // returns to the home list.
                            if(homeData.getCritical_list().getService_request() != null) {
                                ((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.container, new ServiceRequestFragment()).addToBackStack(ServiceRequestFragment.class.getName()).commit();

                            }else{
                                AppUtils.showMessage(context,context.getString(R.string.no_service_request));
                            }
                        }
                    });
                }else{
                    notificationHolder.descriptionView.setText(context.getString(R.string.no_service_request));
                }

            }
            break;

            // Job card row, laid out like row 1 but with its own glyph, colour and backgrounds.
            case 2: {
                final NotificationHolder notificationHolder = (NotificationHolder) holder;
                // Hides the critical-pending label in this row; row 1 leaves it as the layout
                // inflates it.
                notificationHolder.criticalPendingView.setVisibility(View.GONE);
                notificationHolder.iconView.setText("\uE901");
                notificationHolder.iconView.setTextColor(Color.parseColor("#00b2ea"));
                notificationHolder.iconView.setBackground(EscortDealerApplication.getInstance().getResources().getDrawable(R.drawable.job_card_circle_background));
                notificationHolder.descriptionContainer.setBackground(EscortDealerApplication.getInstance().getResources().getDrawable(R.drawable.job_card_notification_background));
                // Same rule as row 1: the last job card's title is shown, and a tap handler exists
                // only when the list is non-empty.
                if(homeData.getCritical_list().getJob_card() != null && homeData.getCritical_list().getJob_card().getList().size()>0) {

                    notificationHolder.descriptionView.setText(homeData.getCritical_list().getJob_card().getList().get(homeData.getCritical_list().getJob_card().getList().size() - 1).getTitle());
                    notificationHolder.descriptionContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(homeData.getCritical_list().getJob_card() != null) {
                                ((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.container, new JobCardListFragment()).addToBackStack(JobCardListFragment.class.getName()).commit();
                            }else{
                                AppUtils.showMessage(context,context.getString(R.string.no_job_card));
                            }
                        }
                    });
                }else{
                    notificationHolder.descriptionView.setText(context.getString(R.string.no_job_card));
                }
            }
            break;

            // Events row: the icon text comes from a string resource instead of a literal.
            case 3: {
                final NotificationHolder notificationHolder = (NotificationHolder) holder;
                notificationHolder.criticalPendingView.setVisibility(View.GONE);
                notificationHolder.iconView.setText(context.getResources().getString(R.string.event_icon));
                notificationHolder.iconView.setTextColor(Color.parseColor("#3ec4a1"));
                notificationHolder.iconView.setBackground(EscortDealerApplication.getInstance().getResources().getDrawable(R.drawable.events_circle_background));
                notificationHolder.descriptionContainer.setBackground(EscortDealerApplication.getInstance().getResources().getDrawable(R.drawable.events_notification_background));

                // The last event's title is shown and a tap opens that event's details; an empty
                // or null list only shows the fallback text.
                if(homeData.getCritical_list().getEvents() != null && homeData.getCritical_list().getEvents().getList().size()>0) {

                    notificationHolder.descriptionView.setText(homeData.getCritical_list().getEvents().getList().get(homeData.getCritical_list().getEvents().getList().size() - 1).getTitle());
                    notificationHolder.descriptionContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(homeData.getCritical_list().getEvents() != null) {
                                // The id is read from the last entry at tap time, the same index
                                // whose title was displayed at bind time. If the list has grown in
                                // between, the newer last entry is opened.
                                String eventId = homeData.getCritical_list().getEvents().getList().get(homeData.getCritical_list().getEvents().getList().size() - 1).getEvent_id();
                                ((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.container, EventDetailsFragment.newInstance(eventId)).addToBackStack(EventDetailsFragment.class.getName()).commit();
                            }else{
                                AppUtils.showMessage(context,context.getString(R.string.no_event_available));
                            }
                        }
                    });
                }else{
                    notificationHolder.descriptionView.setText(context.getString(R.string.no_event_available));
                }
            }
            break;

            // Training carousel row. The thumbnail starts on the first training, and page changes
            // replace it with the selected training's image.
            case 5: {
                if(homeData.getTrainings().size()>0) {
                    // Picasso shows the placeholder while loading and also on error. Nothing is
                    // loaded when there are no trainings.
                    Picasso.get().load(homeData.getTrainings().get(0).getImage()).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(((BottomPagerHolder) holder).thumbnail, null);


                    new StringBuilder("HomeListImage").append(homeData.getTrainings().get(0).getImage());
                    AppUtils.logDebug();
                }
                final BottomPagerHolder bottomHolder = (BottomPagerHolder) holder;

                // A fresh pager adapter is created on each bind. It inflates pages with the
                // application context and has one page per training.
                bottomHolder.pager.setAdapter(new TrainingPagerAdapter(EscortDealerApplication.getInstance()));
                bottomHolder.pager.setAnimationEnabled(true);
                bottomHolder.pager.setFadeEnabled(true);
                bottomHolder.pager.setFadeFactor(0.9f);
                bottomHolder.pager.setPageMargin(33);


                // Only onPageSelected does work. It uses the position tag set in instantiateItem
                // to find the selected page's view, rewrites that page's title and description,
                // and reloads the shared thumbnail with the selected training's image.
                bottomHolder.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // This method will be invoked when a new page becomes selected.
                        View currentView = ((BottomPagerHolder) holder).pager.findViewWithTag(position);
                        // findViewWithTag matches tags with equals, so the autoboxed Integer
                        // position finds the page tagged with the same Integer in instantiateItem.
                        TextView titleTextView = (TextView) currentView.findViewById(R.id.trainingTitleTextView);
                        TextView description = (TextView) currentView.findViewById(R.id.trainingDescription);
                        titleTextView.setText("" + homeData.getTrainings().get(position).getTitle());
                        // Html.fromHtml followed by toString reduces the description to plain
                        // text; a null description shows empty.
                        description.setText(Html.fromHtml(java.util.Objects.toString(homeData.getTrainings().get(position).getDescription(), "")).toString());


                        // The thumbnail follows the selected page. For example, selecting page 2
                        // loads getTrainings().get(2).getImage() into it.
                        Picasso.get().load( homeData.getTrainings().get(position).getImage()).error(R.drawable.placeholder)
                                .placeholder(R.drawable.placeholder).into(((BottomPagerHolder) holder).thumbnail, null);

                    }
                });

                // A thumbnail tap always opens the training list fragment, whichever page is
                // selected.
                bottomHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((android.support.v7.app.AppCompatActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.container, new TrainingFragment()).addToBackStack(TrainingFragment.class.getName()).commit();
                    }
                });

            }
            break;
        }
    }

    /**
     * Makes the view type equal to the row index, which is how onCreateViewHolder picks a layout
     * per row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Serves one page per entry in homeData.getTrainings(). Each page's view is returned as its
     * own key object, which is why isViewFromObject compares by identity and destroyItem casts the
     * key back to a View.
     */
    public final class TrainingPagerAdapter extends android.support.v4.view.PagerAdapter {

        /**
         * Used only to inflate pages; the caller passes the application instance.
         */
        private Context context;
        /**
         * Overwritten by every instantiateItem call, so these refer only to the most recently
         * created page.
         */
        TextView titleView, dateView, descriptionView;
        CardView cardView;

        public TrainingPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {


            // Inflated without a parent; the page joins the pager only through container.addView
            // below.
            View view = LayoutInflater.from(context).inflate(R.layout.corousel_training_detail_item, null, false);

            cardView = (CardView) view.findViewById(R.id.training_cardView);
            titleView = (TextView) view.findViewById(R.id.trainingTitleTextView);
            dateView = (TextView) view.findViewById(R.id.eventDateTextView);
            descriptionView = (TextView) view.findViewById(R.id.trainingDescription);

            // Each page is filled from the training at its position; the page is tagged with its
            // position so that the page-change callback in onBindViewHolder finds it.
            if (homeData.getTrainings().size() > 0) {
                cardView.setVisibility(View.VISIBLE);
                titleView.setText("" + homeData.getTrainings().get(position).getTitle());
                // Same plain-text reduction as in onPageSelected; a null description shows as
                // empty.
                descriptionView.setText(Html.fromHtml(java.util.Objects.toString(homeData.getTrainings().get(position).getDescription(), "")).toString());
            } else {
                cardView.setVisibility(View.GONE);

            }


            // The tag must be the position so that onPageSelected can find this page.
            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Removes the view returned from instantiateItem, which is the object the pager hands
            // back here.
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Read live from homeData, so the page count always matches the current trainings list
            // size.
            return homeData.getTrainings().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Fixed labels for the first three pages; any later position gets an empty title.
            switch (position) {
                case 0:
                    return "page 1";
                case 1:
                    return "page 2";
                case 2:
                    return "page 3";
            }
            return "";
        }

    }

    /**
     * Implemented by the screen that owns this adapter. It receives the tab index chosen by
     * ServiceIconsHolder.onClick, which uses indices 0 through 7.
     */
    public interface HomeNavigationListener {

        void openTab(int tabIndex);
    }

    /**
     * Shared by rows 1–3. It only looks up views; onBindViewHolder sets all content, colours and
     * click handlers.
     */
    final class NotificationHolder extends RecyclerView.ViewHolder {
        TextView iconView, criticalPendingView;
        private TextView descriptionView;
        FrameLayout descriptionContainer;

        public NotificationHolder(View itemView) {
            super(itemView);
            iconView = (TextView) itemView.findViewById(R.id.notificationIconTextView);
            descriptionContainer = (FrameLayout) itemView.findViewById(R.id.notificationDescriptionContainer);
            descriptionView = (TextView) itemView.findViewById(R.id.notificationDescriptionTextView);
            criticalPendingView = (TextView) itemView.findViewById(R.id.criticalpending);
        }
    }

    /**
     * Special-offer row, filled entirely in the constructor: the card is shown with the offer
     * image when an image value exists and hidden otherwise. Nothing is updated later at bind
     * time.
     */
    final class AdHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private ImageView adImage;

        public AdHolder(View itemView) {
            super(itemView);
            adImage = (ImageView) itemView.findViewById(R.id.home_ad_image);
            cardView = (CardView) itemView.findViewById(R.id.card_view);

            // Only a null image hides the card; any non-null value, including an empty one, shows
            // the card and is handed to Picasso.
            if(homeData.getSpecial_offer().getImage() != null) {
                cardView.setVisibility(View.VISIBLE);
                Picasso.get().load(homeData.getSpecial_offer().getImage()).placeholder(R.drawable.placeholder).into(adImage, null);
            }else{
                cardView.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Training carousel row. The constructor only decides the frame's visibility; the pager and
     * thumbnail are configured in onBindViewHolder.
     */
    final class BottomPagerHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        FrameLayout container;
        SidePeekViewPager pager;

        public BottomPagerHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.homeBottomPagerThumbnail);
            container = (FrameLayout) itemView.findViewById(R.id.training_framlayout);
            pager = (SidePeekViewPager) itemView.findViewById(R.id.homeBottomPager);

            // With no trainings the whole training frame is hidden, so neither the thumbnail nor
            // the pager can be seen or tapped.
            if (homeData.getTrainings().size() > 0) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Icon grid row with eight tappable icons and seven count badges; invoices has no badge.
     * Counts are read once from homeData.getUpdates() while the holder is constructed.
     */
    final class ServiceIconsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView serviceRequestIcon, enquiriesIcon, eventsIcon, jobCardIcon, sparePartsIcon, trainingsIcon, invoicesIcon, catalogueIcon;
        TextView serviceRequestCount, eventsCount, sparePartsCount, trainingCount, jobCardCount, enquiryCount, catalogueCount;

        public ServiceIconsHolder(View itemView) {
            super(itemView);
            serviceRequestIcon = (TextView) itemView.findViewById(R.id.serviceRequestIconTextView);
            eventsIcon = (TextView) itemView.findViewById(R.id.eventsIconTextView);
            sparePartsIcon = (TextView) itemView.findViewById(R.id.sparePartsIconTextView);
            trainingsIcon = (TextView) itemView.findViewById(R.id.trainingsIconTextView);
            enquiriesIcon = (TextView) itemView.findViewById(R.id.enquiriesIconTextView);
            invoicesIcon = (TextView) itemView.findViewById(R.id.invoicesIconTextView);
            catalogueIcon = (TextView) itemView.findViewById(R.id.catalogueIconTextView);
            jobCardIcon = (TextView) itemView.findViewById(R.id.jobCardIconTextView);

            serviceRequestCount = (TextView) itemView.findViewById(R.id.notificationCount_serviceRequest);
            eventsCount = (TextView) itemView.findViewById(R.id.notificationCount_events);
            sparePartsCount = (TextView) itemView.findViewById(R.id.notificationCount_sparepart);
            trainingCount = (TextView) itemView.findViewById(R.id.notificationCount_training);
            enquiryCount = (TextView) itemView.findViewById(R.id.notificationCount_enquiry);
            catalogueCount = (TextView) itemView.findViewById(R.id.notificationCount_catelog);
            jobCardCount = (TextView) itemView.findViewById(R.id.notificationCount_jobcard);


            // Each count is an int from the updates object, one per badge.
            int serviceRequestCounts = homeData.getUpdates().getService_request();
            int jobCardCountis = homeData.getUpdates().getJob_card();
            int enquriyCountis = homeData.getUpdates().getEnquires();

            int eventCountis = homeData.getUpdates().getEvents();
            int sparePartCountis = homeData.getUpdates().getSpare_parts();
            int catlogueCountis = homeData.getUpdates().getCatalogue();
            int trainigCountis = homeData.getUpdates().getTraining();




            // Each badge follows the same rule: zero hides it, and any other value is shown as its
            // decimal text. For example, 12 shows "12", and a negative count would also be shown.
            if (serviceRequestCounts==0){
                serviceRequestCount.setVisibility(View.GONE);
            }
            else {
                serviceRequestCount.setVisibility(View.VISIBLE);
                String scount=String.valueOf(serviceRequestCounts);
                serviceRequestCount.setText(scount);
            }

            if (jobCardCountis==0){
                jobCardCount.setVisibility(View.GONE);
            }
            else {
                jobCardCount.setVisibility(View.VISIBLE);
                String jcount=String.valueOf(jobCardCountis);
                jobCardCount.setText(jcount);
            }
            if (enquriyCountis==0){
                enquiryCount.setVisibility(View.GONE);
            }
            else {
                enquiryCount.setVisibility(View.VISIBLE);
                String enquirycount=String.valueOf(enquriyCountis);
                enquiryCount.setText(enquirycount);
            }
            if (eventCountis==0){
                eventsCount.setVisibility(View.GONE);
            }
            else {
                eventsCount.setVisibility(View.VISIBLE);
                String ecount=String.valueOf(eventCountis);
                eventsCount.setText(ecount);
            }
            if (sparePartCountis==0){
                sparePartsCount.setVisibility(View.GONE);
            }else {
                sparePartsCount.setVisibility(View.VISIBLE);
                String sparecount=String.valueOf(sparePartCountis);
                sparePartsCount.setText(sparecount);
            }
            if (catlogueCountis==0){
                catalogueCount.setVisibility(View.GONE);
            }else {
                catalogueCount.setVisibility(View.VISIBLE);
                String cataloguecount=String.valueOf(catlogueCountis);
                catalogueCount.setText(cataloguecount);
            }
            if (trainigCountis==0){
                trainingCount.setVisibility(View.GONE);
            }else {
                trainingCount.setVisibility(View.VISIBLE);
                String traincount=String.valueOf(trainigCountis);
                trainingCount.setText(traincount);
            }
            //Set click listeners
            serviceRequestIcon.setOnClickListener(this);
            // All eight icons share the single onClick below, which tells them apart by view id.
            enquiriesIcon.setOnClickListener(this);
            eventsIcon.setOnClickListener(this);
            sparePartsIcon.setOnClickListener(this);
            trainingsIcon.setOnClickListener(this);
            invoicesIcon.setOnClickListener(this);
            catalogueIcon.setOnClickListener(this);
            jobCardIcon.setOnClickListener(this);

        }

        /**
         * Maps each icon's view id to a fixed tab index passed to listener.openTab. The numbers do
         * not follow the order in which the icons are looked up: enquiries is 2 and events is 3,
         * so tapping events calls openTab(3). Ids with no case are ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.serviceRequestIconTextView:
                    listener.openTab(0);
                    break;

                case R.id.jobCardIconTextView:
                    listener.openTab(1);
                    break;

                case R.id.eventsIconTextView:
                    listener.openTab(3);
                    break;

                case R.id.enquiriesIconTextView:
                    listener.openTab(2);
                    break;

                case R.id.sparePartsIconTextView:
                    listener.openTab(4);
                    break;

                case R.id.catalogueIconTextView:
                    listener.openTab(5);
                    break;

                case R.id.invoicesIconTextView:
                    listener.openTab(6);
                    break;

                case R.id.trainingsIconTextView:
                    listener.openTab(7);
                    break;

            }
        }
    }
}
