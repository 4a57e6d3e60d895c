package app.model

/**
 * Which list a ViewProfileActivity bottom sheet shows, and so what a tap on a row does: copy a
 * phone number or email, or call or text a number.
 */
enum class ListType {
    PHONE_NUMBER, EMAIL, CALL, SMS
}
