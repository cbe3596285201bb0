/*
 * Builds the manager's service list and id lookup map from the downloaded services document.
 * Filtered sections go into the map first, flagged as from the section list, and then services,
 * flagged as from the service list. A service sharing an id with a section therefore replaces it
 * in the map. The map is assigned last, once complete.
 */
package flipboard.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import flipboard.json.LayoutParser;
import flipboard.model.ConfigService;
import flipboard.model.ServicesConfig;

final class ServicesLoadListener implements ResourceLoadListener {
    final FlipboardManager manager;

    ServicesLoadListener(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoad(String name, byte[] data) throws IOException {
        try {
            ConcurrentHashMap serviceMap = new ConcurrentHashMap();
            LayoutParser parser = new LayoutParser(data);
            ServicesConfig servicesConfig = parser.parseServices();
            FlipboardManager instance = FlipboardManager.instance;
            servicesConfig.sections = FlipboardManager.filterServices(servicesConfig.sections);
            Iterator sectionIterator = servicesConfig.sections.iterator();
            Iterator serviceIterator;
            while (sectionIterator.hasNext()) {
                ConfigService section = (ConfigService) sectionIterator.next();
                section.fromSectionList = true;
                // ConcurrentHashMap throws if an id is null.
                serviceMap.put(section.id, section);
            }
            // With no services array the service list becomes an empty list instead of null, while
            // sections still fill the map.
            if (servicesConfig.services != null) {
                serviceIterator = servicesConfig.services.iterator();
                while (serviceIterator.hasNext()) {
                    ConfigService service = (ConfigService) serviceIterator.next();
                    service.fromServiceList = true;
                    // Example: a section "x" and a service "x" leave only the service object under
                    // "x".
                    serviceMap.put(service.id, service);
                }
                this.manager.serviceList = servicesConfig.services;
            } else {
                this.manager.serviceList = new ArrayList();
            }
            this.manager.serviceMap = serviceMap;
            return;
        } catch (IOException exception) {
            FlipboardManager.serviceLog.error("failed to parse services.json: %-E", exception);
            throw exception;
        }
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.error("fail loading services: %s", message);
    }

    @Override
    public final void onMaintenance(String message) {
        FlipboardManager.serviceLog.error("fail loading services, maintenance: %s", message);
    }
}
