/*
 * Binds fixed path strings to six activity classes with Router.add and one provider class with
 * Router.addProvider, each time map() runs. Each path has a "/readcomponent/" prefix followed by
 * the simple class name. Entries are registered one after another on the same Router singleton.
 * ActivityContainer is imported from the router api package, while the other activities come from
 * app UI packages.
 */
package com.torbedor.router.stub;

import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.router.api.ActivityContainer;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.provider.ReadComponentProviderImpl;
import com.torbedor.router.api.IBinder;
import com.torbedor.router.api.Router;

public class TorbedorRouterMapping_readcomponent implements IBinder {
    @Override
    public void map() {
        Router.getInstance().add("/readcomponent/ClubPlayerActivity", ClubPlayerActivity.class);
        Router.getInstance().add("/readcomponent/ActivityContainer", ActivityContainer.class);
        Router.getInstance().add("/readcomponent/ActivityFee", ActivityFee.class);
        Router.getInstance().add("/readcomponent/ActivityOnline", ActivityOnline.class);
        Router.getInstance().add("/readcomponent/ActivityWeb", ActivityWeb.class);
        Router.getInstance().add("/readcomponent/ActivityReFee", ActivityReFee.class);
        // Providers use addProvider rather than add, which separates them from activity routes.
        Router.getInstance().addProvider("/readcomponent/ReadComponentProviderImpl", ReadComponentProviderImpl.class);
    }
}
