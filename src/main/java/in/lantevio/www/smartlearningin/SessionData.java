package in.lantevio.www.smartlearningin;

/**
 * Session holder that DatabaseHelper keeps as a field; nothing reads a member of it.
 */
public class SessionData {
}
