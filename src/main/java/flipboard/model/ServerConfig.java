package flipboard.model;

import java.util.List;
import java.util.Map;

import flipboard.json.ApiResponse;

/**
 * The server's settings for the app (config.json). A new ServerConfig holds the values used
 * until config.json has been read. Times are in seconds, except sessionTimeout (milliseconds).
 */
public class ServerConfig extends BaseModel {
    public long refreshIntervalSeconds = 900;
    public int fetchTimeoutSeconds = 30;
    public int sectionLimit = 10;
    public int pagedSectionLimit = 20;
    public int topStoryCount = 3;
    public int featuredItemInterval = 3;
    public long sessionTimeout = 30 * 60 * 1000L;
    public boolean enableNotifications = true;
    public String gcmSenderId;
    public long gcmRegistrationLifespanSeconds;
    public String latestVersion;
    public String requiredVersion;
    public int maxUpdateAlerts;
    public int minLaunchesForUpdateAlert;
    public String rateUrl;
    public int rateMinLaunches;
    public float rateIntervalSeconds;
    public float rateLaterIntervalSeconds;
    public ApiResponse adConfig;
    public String helpUrl;
    public String helpLink;
    public float lastPageDelay;
    public float flipIdleDelay;
    public String rssTemplateUrl;
    public Map<String, List<CategoryInfo>> firstRunCategories;
    public String firstName;
    public String lastName;
}
