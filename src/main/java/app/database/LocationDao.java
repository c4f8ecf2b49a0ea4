package app.database;

public interface LocationDao {
    void insertLocation(LocationEntry entry);
}
