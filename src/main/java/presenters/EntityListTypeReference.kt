package presenters

import com.fasterxml.jackson.core.type.TypeReference
import com.dalsanix.anywhereworks.`object`.EntityJDO

// Jackson type token for deserializing a list of entities
class EntityListTypeReference internal constructor() : TypeReference<ArrayList<EntityJDO>>()
