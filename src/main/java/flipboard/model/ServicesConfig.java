package flipboard.model;

import java.util.List;

/**
 * services.json: the built-in sections and the services a user can sign in to.
 */
public class ServicesConfig extends BaseModel {
    public List<ConfigService> sections;
    public List<ConfigService> services;
}
