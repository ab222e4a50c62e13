package app.ui;

// marker type of the package visible BaseConnection constructor
class BaseConnectionTag {};
