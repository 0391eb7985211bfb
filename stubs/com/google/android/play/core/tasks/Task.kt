// Stand-in for Play Core's Task, which no registry here serves: a task that its PlayStore
// (stubs/playstore) has already completed, so each listener runs as it is added.
package com.google.android.play.core.tasks

class Task<T> internal constructor(private val value: T?, val exception: Exception?) {

    val isSuccessful: Boolean get() = exception == null

    @Suppress("UNCHECKED_CAST")
    val result: T get() = value as T

    fun addOnCompleteListener(listener: (Task<T>) -> Unit) = apply { listener(this) }

    fun addOnSuccessListener(listener: (T) -> Unit) = apply { if (isSuccessful) listener(result) }

    fun addOnFailureListener(listener: (Exception) -> Unit) = apply { exception?.let(listener) }
}
