package ru.melnera.remote
