package com.jalrotec.tac.contentEditor

// One field of the form a content editor page posts through contactFormData.postMessage
data class FormDataModel(val name: String, val value: String, val label: String, val type: String)
