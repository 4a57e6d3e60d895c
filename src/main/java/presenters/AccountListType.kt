/*
 * Jackson type token for reading a JSON array as List<String>.
 */
package presenters

import com.fasterxml.jackson.core.type.TypeReference

class AccountListType : TypeReference<List<String>>()
