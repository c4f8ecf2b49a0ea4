package app.database;

public interface LoggerDao {}
