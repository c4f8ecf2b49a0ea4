package app.database;

import java.util.List;

public interface EventDao {
    void deleteAll();

    void insert(List<ObservedGeofence> geofences);
}
